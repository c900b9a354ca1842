/*
 * Builds a MapData object from indoor-map XML as SAX events arrive, writing each parsed item
 * straight into the builder it was given. startElement pushes the names of container elements
 * (node, way, map, floor, building, relation) onto elementStack, so nested tag and member elements
 * can see their parent; endElement pops the name and turns what was gathered into nodes, POIs,
 * reference points, ways, building data and map links. The tags map, wayNodes, currentNode and the
 * building fields carry state from a start tag to its end tag. A way only resolves its nd
 * references through nodes already stored by earlier node elements, and a way is kept only while a
 * floor element is open. The static parse method sets up the parser and runs this handler over a
 * stream.
 */
package com.ericsson.android.indoormaps.parsers;

import android.net.Uri;

import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.android.indoormaps.mapdata.MapData;
import com.ericsson.indoormaps.model.Bounds;
import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapLink;
import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.POI;
import com.ericsson.indoormaps.model.RefPoint;
import com.ericsson.indoormaps.model.Way;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for parsing map data.
 * 
 */
public final class MapDataHandler extends DefaultHandler {
	
	/**
	 * Receives every parsed item; parse returns this same instance.
	 */
	private final MapData builder;
	/**
	 * Id of the open way; reset to Integer.MIN_VALUE when the way ends.
	 */
	private int wayId;
	private int nodeId;
	/**
	 * Stays null when the open node has no x or y, which tells endElement to skip that node's
	 * tags.
	 */
	private Node currentNode;
	private ArrayList<Node> wayNodes;
	/**
	 * Lets endElement skip consecutive repeats of the same nd ref. It is reset at each way start,
	 * so the first nd is always taken. Refs 5,5,7 give nodes 5,7, while 5,7,5 keeps all three.
	 */
	private int lastNodeRef;
	/**
	 * Top of the stack is the innermost open container element; tag and member elements are never
	 * pushed.
	 */
	private final Stack<String> elementStack = new Stack<String>();
	/**
	 * Shared by node, way and relation elements. A new map is made at each of their start tags, so
	 * a map handed to the builder is not reused for the next element.
	 */
	private HashMap<String, String> tags;
	private Collection<RelationMember> relationMembers;
	
	/**
	 * A value of -1 means no such element is open; floorId is checked before a way is stored.
	 */
	private int mapId = -1;
	private int floorId = -1;
	private int relationId = -1;

	/**
	 * Building tag values, held until the building end tag joins them into one
	 * BuildingDescription.
	 */
	private String buildingName;
	private String buildingDescription;
	private String buildingLat;
	private String buildingLon;
	private int buildingId;
	/**
	 * Creates a new XML SAX handler for parsing map data
	 * @param builder
	 * 			MapData Builder, will add parsed data to given builder directly
	 */
	public MapDataHandler(final MapData builder) {
		this.builder = builder;
	}
	
	@Override
	public void startElement(final String namespaceURI, final String localName,
            final String qualifiedName, final Attributes attributes) throws SAXException {
		
		if (localName.equals("eim")) {
			// ignore
			MapDatabase.logMessage("MapDataHandler.startElement() - Map file parsing started.");
		} else if (localName.equals("node")) {
			
			elementStack.push(localName);
			
			// A missing or non-numeric id throws NumberFormatException, which ends the parse, and
			// parse turns it into an IOException.
			nodeId = Integer.parseInt(attributes.getValue("id"));
	        String xStr = attributes.getValue("x");
	        String yStr = attributes.getValue("y");
	        
	        tags = new HashMap<String, String>();
	        // A node without both coordinates gets no Node and is not stored.
	        if (xStr != null && yStr != null) {
	        	// for nodes we will create vertices
		    	float x = Float.parseFloat(xStr);
		    	float y = Float.parseFloat(yStr);
		    	
		    	currentNode = new Node(x, y);
		    	
		    	// control bounds
		    	Bounds bounds = builder.getBounds();
		    	// The bounds only grow to the right and bottom here. With right at 10, a node at
		    	// x=12 moves right to 12.
		    	if (x > bounds.getRight()) {
		    		bounds.setRight(x);
		    	}
		    	if (y > bounds.getBottom()) {
		    		bounds.setBottom(y);
		    	}
		    	
		    	// store node for later use
		    	builder.putNode(nodeId, currentNode);
	        }
	        
	    } else if (localName.equals("way")){
	    	
	    	elementStack.push(localName);
	    	
	    	wayId = Integer.parseInt(attributes.getValue("id"));
	    	wayNodes = new ArrayList<Node>();
	    	lastNodeRef = Integer.MIN_VALUE;
	    	tags = new HashMap<String, String>();
	    	    	
	    } else if (localName.equals("nd")) {
	    	int ref = Integer.parseInt(attributes.getValue("ref"));
	    	// ignore refs to the same node
    		if (lastNodeRef != ref) {
    			// Looks up the Node that putNode stored under this id, so the way can only use
    			// nodes whose node element came earlier in the document.
    			Node node = builder.getNode(ref);
    			wayNodes.add(node);
    			lastNodeRef = ref;
    		}
	    } else if (localName.equals("tag")) {
    		
	    	String parent = elementStack.peek();
	    	String key = attributes.getValue("k");	    	
	    	String value = attributes.getValue("v");
	    	// Keys and values are percent-decoded before use, for every parent type.
	    	String decodedKey = Uri.decode(key).toString();
	    	String decodedValue = Uri.decode(value).toString();
    		
	    	if ("node".equals(parent) || "way".equals(parent)) {        
        		tags.put(decodedKey, decodedValue);
	    	} else if ("map".equals(parent)) {
	    		// A name tag sets the map id under map and the map name under floor.
	    		if ("name".equals(decodedKey)) {
	    			builder.setMapId(decodedValue);
	    		}

	    	} else if ("floor".equals(parent)) {
	    		// find floor name
	    		if ("name".equals(decodedKey)) {
	    			builder.setMapName(decodedValue);
	    		}
	    		
	    	} else if ("building".equals(parent)) {
	    		
	    		if ("name".equals(decodedKey)) {
	    			buildingName = decodedValue;
	    		}
	    		if ("description".equals(decodedKey)) {
	    			buildingDescription = decodedValue;
	    		}
	    		if ("lat".equals(decodedKey)) {
	    			buildingLat = decodedValue;
	    		}
	    		if ("lon".equals(decodedKey)) {
	    			buildingLon = decodedValue;
	    		}
	    		
	    	} else if ("relation".equals(parent)) {
	    		tags.put(decodedKey, decodedValue);
	    	}
	    	
	    } else if ("map".equals(localName)) {
	    	elementStack.push(localName);
	    	// The map id is passed to setSelectedFloor as well as being kept in mapId.
	    	mapId = Integer.parseInt(attributes.getValue("id"));
	    	builder.setSelectedFloor(mapId);
	    } else if ("floor".equals(localName)) {
	    	elementStack.push(localName);
    		floorId = Integer.parseInt(attributes.getValue("id"));
    		builder.setFloor(floorId);
	    	
	    } else if ("building".equals(localName)) {
	    	elementStack.push(localName);
	    	buildingId = Integer.parseInt(attributes.getValue("id"));
    		
	    } else if ("relation".equals(localName)) {
	    	
	    	elementStack.push(localName);	    	
	    	relationId = Integer.parseInt(attributes.getValue("id"));
	    	tags = new HashMap<String, String>();
	    	relationMembers = new ArrayList<MapDataHandler.RelationMember>();
	    	
	    } else if ("member".equals(localName) && "relation".equals(elementStack.peek())) {
	    	
	    	// Members are nested in Relations
	    		    	
	    	String type = attributes.getValue("type");
			String ref = attributes.getValue("ref");
			String role = attributes.getValue("role");
			
			if (type != null &&
					ref != null &&
					role != null) {
				
				// -1 marks a ref that failed to parse, and such members are dropped. A literal ref
				// of -1 is dropped too.
				int iRef = -1;
				try
				{
					iRef = Integer.valueOf(ref);				
				}
				catch (NumberFormatException e)
				{
					MapDatabase.logError("Could not parse ref in relation. ref: " + ref);
				}
				RelationMember member = new RelationMember(type, iRef, role);
				
				if (member.ref != -1) {
					relationMembers.add(member);
				}
				
			}
	    }  
	}
	
	@Override
	public void endElement(final String namespaceURI, final String localName,
			final String qualifiedName) throws SAXException {
        
        // node, way and eim match case-insensitively; the other element names must match exactly.
        if (localName.equalsIgnoreCase("node")) {
        	// control if there are tags
        	if (currentNode != null && !tags.isEmpty()) {
        		builder.putFeatureTags(nodeId, tags);
        		
				// check if the node is a POI (point of interest) 
				String value = tags.get("poi");

				// Only poi=yes makes a POI, filed under poi:type or "default". poi=yes with
				// poi:type=toilet goes to addPoi("toilet", ...).
				if (value != null) {
					if (value.equals("yes")) {
						// find the type
						String poiType = tags.get("poi:type");
						if (poiType == null) {
							poiType = "default";
						}

						POI poi = new POI(tags, currentNode);
						builder.addPoi(poiType, poi);
					}
				}

				
				value = tags.get("referencePoint");
				// When RefPoint rejects the tags with IllegalArgumentException, the error is only
				// logged and the node's other data stays stored.
				if (value != null) {
					if ("yes".equals(value)) {
				        RefPoint refPoint;
            	        try {
            	        	refPoint = new RefPoint(tags, currentNode);            	 
            	        	builder.addRefPoint(refPoint);   
            	        } catch (IllegalArgumentException e) {
            	        	MapDatabase.logException("MapDataHandler.endElement() failed to create RefPoint.", e);
            	        }
					}
				}	
            	
        	} 
        	// Reset so the next node starts clean.
        	tags = null;
        	currentNode = null;
        	nodeId = -1;
        	elementStack.pop();
        } else if (localName.equalsIgnoreCase("way")) {
            // do we have enough to create a way?        	
        	if (wayNodes.size() > 1 && tags != null && tags.size() > 0 && floorId != -1) {

            	Way way = new Way();          	
                way.addNodes(wayNodes);
                way.setTags(tags);                
                
	            // check if the way represents a building                
                String value = tags.get("building");
                // The first match wins, in the order building, room, highway, area. A way with
                // building=yes and a highway tag goes only to addWay.
                if (value != null && value.equalsIgnoreCase("yes")) {
                    builder.addWay(way);
                } else if (tags.get("room") != null){
                	String type = tags.get("room:type");
					if (type == null) {
						type = "default";
					}
                	builder.addRoomWay(type, way);
                } else if (tags.get("highway") != null) {
                	builder.addRoute(way);
                } else if (tags.get("area") != null) {
                	String type = tags.get("area:type");
                	if (type == null) {
                		type = "default";
                	}
                	
                	builder.addAreaWay(type, way);
                }
                
                // Every way that passed the check is stored by id, including ways that match none
                // of the categories.
                builder.putWayById(wayId, way);
            }
            
            wayId = Integer.MIN_VALUE;
            
            elementStack.pop();
        } else if (localName.equalsIgnoreCase("eim")){
            MapDatabase.logMessage("XMLHandler.endElement() - osm. Parsing finished.");
        } else if ("map".equals(localName)) {
        	elementStack.pop();
        	mapId = -1;
        } else 	if ("building".equals(localName)) {
    		
			// Missing coordinates (parseDouble on null throws NullPointerException) or malformed
			// ones leave lat and lon at 0.0.
			Double lat = 0.0;
			Double lon = 0.0;
			try
			{
				lat = Double.parseDouble(buildingLat);
				lon = Double.parseDouble(buildingLon);
			} 
			catch (NumberFormatException e){
				MapDatabase.logError("MapDataHandler.endElement() - TAG_BUILDING - Could not parse lat/lon");
			}
			catch (NullPointerException e)
			{
				MapDatabase.logError("MapDataHandler.endElement() - TAG_BUILDING - Could not parse lat/lon");
			}
    		
    		
    		// Store parsed data
    		builder.setBuildingDescription(new BuildingDescription(buildingName,
    					buildingDescription,
    					buildingId,
    					lat,
    					lon));
    		elementStack.pop();
    		// Clear temporary data
    		buildingName = null;
    		// Clears the building data so a later building starts empty.
    		buildingId = -1;
    		buildingDescription = null;
    		buildingLat = null;
    		buildingLon = null;
    		
    	} else if ("floor".equals(localName)) {
    		
    		elementStack.pop();
    		// Ways that end after the floor closes fail the floorId check.
    		floorId = -1;    		
    		
    	} else if ("building".equals(localName)) {
    		
    		elementStack.pop();
    		
    	} else if ("relation".equals(localName)) {
	    	
    		elementStack.pop();
    		
			int sourceNode = -1;
			int targetNode = -1;
            int targetMap = -1;
			
			// For each role the last matching member wins. Members node/source 10, map/target 2
			// and node/target 44 give MapLink(10, 2, 44).
			for (RelationMember member : relationMembers) {
				if ("node".equals(member.type)) {					
					if ("source".equals(member.role)) {
						sourceNode = member.ref;
					} else if ("target".equals(member.role)) {
						targetNode = member.ref;
					}
				} else if ("map".equals(member.type)) {
					if ("target".equals(member.role)) {
						
						targetMap = member.ref;
					}
				}
			}
				
			// create a map link only when source node, target map and target node are known
			MapLink link = null;
			// A link is made only when the source node, target map and target node are all
			// non-negative.
			if (targetMap >= 0 && targetNode >= 0 && sourceNode >= 0) {
				link = new MapLink(sourceNode, targetMap, targetNode);
			}
			
            if (link != null) {
            	builder.putMapLink(relationId, link);
            }
		
			
            tags = null;
        	relationMembers = null;
        	
        	relationId = -1;
    		
    	} 
	}
	
	/**
	 * Holds the type, ref and role of one relation member until the relation ends.
	 */
	public final class RelationMember {
		private String type;
		private int ref;
		private String role;
		
		public RelationMember(final String type, final int ref, final String role) {
			this.type = type;
			this.ref = ref;
			this.role = role;
		}

		public RelationMember() {
		}
	}

	/**
	 * Parses the stream into the given builder and returns that builder. Any failure is logged and
	 * rethrown as an IOException with no message and no cause, and the elapsed time is logged in
	 * seconds.
	 */
	public static MapData parse(final MapData builder, final InputStream stream) throws IOException {
		
		long time = System.currentTimeMillis();
		
		try {
		
        final SAXParserFactory spf = SAXParserFactory.newInstance();
        // The handler matches elements by local name, which only a namespace aware parser fills.
        spf.setNamespaceAware(true);
        final SAXParser sp = spf.newSAXParser();

        final XMLReader xr = sp.getXMLReader();
        // external entities are not needed for map data
        try {
        	// External entities are turned off where the reader supports it; if it does not,
        	// parsing goes on without the setting.
        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
        	// feature not supported by this parser
        }
        
        final MapDataHandler xmlHandler = new MapDataHandler(builder);
        xr.setContentHandler(xmlHandler);
    
        xr.parse(new InputSource(stream));
		}
        catch (Exception e) {
            MapDatabase.logException("XML Parsing Exception", e);
            throw new IOException();
        }
		
		time = System.currentTimeMillis() - time;
		// Converts milliseconds to seconds, so 1500 ms becomes 1.5.
		double delta = ((float) time)/1000;
		MapDatabase.logWarning("MapDataParserTask.run() took: " + delta);
		
		return builder;
	}

}
