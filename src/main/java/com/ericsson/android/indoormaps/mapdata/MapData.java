/*
 * Holds everything loaded for one map: ways, nodes, POIs, reference points, routes, map links,
 * overlays, feature tags and a few colors. Ways are kept in several containers at once: an ordered
 * list, a map keyed by id, and room and area buckets keyed by a type tag. The add, put and set
 * methods fill these containers, and updateStyles then gives every POI and way in them a style
 * from a StyleSheet and caches the map colors. The getters return the internal collections
 * themselves, so changes a caller makes to them show up here.
 */
package com.ericsson.android.indoormaps.mapdata;

import com.ericsson.android.indoormaps.Overlay;
import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.indoormaps.model.Bounds;
import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapLink;
import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.POI;
import com.ericsson.indoormaps.model.RefPoint;
import com.ericsson.indoormaps.model.Way;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MapData {

	private List<Overlay> overlays;

	private BuildingDescription buildingDescription;

	private String mapId;
	private String mapName;
	private int floor;
	private int selectedFloor;

	private ArrayList<Way> wayList;
	private Map<Integer, Node> nodes;
	private Collection<RefPoint> refPoints;
	private Map<Integer, Way> wayMap;
	private Map<Integer, MapLink> mapLinks;

	private Bounds bounds;
	private Map<String, List<POI>> poisByType;
	private Collection<Way> routes;
	private Map<Integer, HashMap<String, String>> featureTags;

	private Map<String, List<Way>> roomWays;
	private Map<String, List<Way>> areaWays;
	
	private int backgroundColor;

	private int routeColor;

	private int inactiveRouteColor;

	private int myLocationFill;

	private int myLocationLine;

	/**
	 * Calling reset here ensures that every collection exists and both floor fields start at -1
	 * before any add or get call.
	 */
	public MapData() {
		reset();
	}

	/**
	 * Each collection is replaced with a new one rather than cleared, so collections handed out
	 * earlier by the getters keep their old contents. mapName, mapId and the cached colors are not
	 * touched by reset.
	 */
	public void reset() {
		MapDatabase.logMessage("MapData.reset()");

		wayList = new ArrayList<Way>();
		nodes = new HashMap<Integer, Node>();
		featureTags = new HashMap<Integer, HashMap<String, String>>();
		roomWays = new HashMap<String, List<Way>>();
		areaWays = new HashMap<String, List<Way>>();
		routes = new ArrayList<Way>();
		bounds = new Bounds(0, 0, 0, 0);
		wayMap = new HashMap<Integer, Way>();
		poisByType = new HashMap<String, List<POI>>();
		refPoints = new ArrayList<RefPoint>();
		mapLinks = new HashMap<Integer, MapLink>();
		overlays = new ArrayList<Overlay>();
		buildingDescription = null;

		// -1 marks that no floor has been set yet.
		floor = -1;
		// TODO: selectedFloor should rather not be here, it is more a temporary variable
		selectedFloor = -1;
	}

	/**
	 * Adds the area way to the specific list, depending on the area:type value of the tags.
	 * 
	 * @param key
	 * @param way
	 */
	public void addAreaWay(String key, final Way way) {
		// The bucket for a key is created on first use. A way added twice lands twice in the
		// bucket, since there is no duplicate check.
		List<Way> ways = areaWays.get(key);
		if (ways == null) {
			ways = new ArrayList<Way>();
			areaWays.put(key, ways);
		}
		ways.add(way);
	}

	public void addWay(final Way way) {
		// contains is a linear scan using Way.equals, so addWay skips ways already in the list.
		// addWays below does not check for duplicates.
		if (!wayList.contains(way)) {
			wayList.add(way);
		}
	}

	public void putNode(final int id, final Node node) {
		nodes.put(id, node);

	}

	public void putFeatureTags(final int id, final HashMap<String, String> tags) {
		featureTags.put(id, tags);

	}

	public void addPoi(String type, final POI poi) {
		List<POI> pois = poisByType.get(type);
		if (pois == null) {
			pois = new ArrayList<POI>();
			poisByType.put(type, pois);
		}
		pois.add(poi);
	}

	public void addRefPoint(final RefPoint ref) {
		refPoints.add(ref);

	}

	/**
	 * Adds the room to the specific list, depending on the room:type value of the tags.
	 * 
	 * @param key
	 * @param way
	 */
	public void addRoomWay(String key, final Way way) {
		List<Way> ways = roomWays.get(key);
		if (ways == null) {
			ways = new ArrayList<Way>();
			roomWays.put(key, ways);
		}
		ways.add(way);
	}

	public void addRoute(final Way way) {
		routes.add(way);
	}

	public void putWayById(final int id, final Way way) {
		wayMap.put(id, way);
	}

	/**
	 * Indexes the given ways by their room:type tag.
	 */
	public void indexRoomWays(final Map<Integer, Way> ways) {
		for (final Way way : ways.values()) {
			// A way without a room:type tag goes into the "default" bucket. Calling this twice
			// with the same map adds every way twice.
			String key = way.getTags().get("room:type");

			if (key == null) {
				key = "default";
			}

			addRoomWay(key, way);
		}
	}

	public void indexAreaWays(final Map<Integer, Way> ways) {

		for (final Way way : ways.values()) {
			// Uses the same fallback as indexRoomWays: a missing area:type tag files the way under
			// "default".
			String key = way.getTags().get("area:type");
			if (key == null) {
				key = "default";
			}

			addAreaWay(key, way);

		}

	}

	public Map<String, List<Way>> getAreaWays() {
		return areaWays;
	}

	public Map<String, List<Way>> getRoomWays() {
		return roomWays;
	}

	public Bounds getBounds() {
		return bounds;
	}

	public Collection<Way> getWayList() {
		return wayList;
	}

	public int getFloor() {
		return floor;
	}

	public String getMapName() {
		return mapName;
	}

	public String getMapId() {
		return mapId;
	}

	public Node getNode(final int nodeId) {
		return nodes.get(nodeId);
	}

	public Map<Integer, Node> getNodes() {
		return nodes;
	}

	public Map<String, List<POI>> getPoisByType() {
		return poisByType;
	}

	/**
	 * Returns null, not an empty list, for a type that has no POIs.
	 */
	public List<POI> getPois(String type) {
		return poisByType.get(type);
	}

	public Collection<RefPoint> getRefPoints() {
		return refPoints;
	}

	public Map<Integer, Way> getWayMap() {
		return wayMap;
	}

	public void setBounds(final Bounds newBounds) {
		bounds = newBounds;

		// A null argument is stored first and then fails here on toString.
		MapDatabase.logMessage("MapData.setBounds() " + bounds.toString());
	}

	public void setBuildingDescription(BuildingDescription description) {
		buildingDescription = description;
	}

	/**
	 * Add the ways.
	 */
	public void addWays(final Collection<Way> newWays) {
		wayList.addAll(newWays);

	}

	public void setFloor(final int newFloor) {
		floor = newFloor;
	}
	
	public void setSelectedFloor(final int newFloor) {
		selectedFloor = newFloor;
	}

	public void setMapName(final String newMapName) {
		mapName = newMapName;
	}

	/**
	 * Adds to the existing buckets instead of replacing them. POIs without a poi:type tag are
	 * filed under "poi", while addPoi uses whatever type the caller passes.
	 */
	public void setPois(final Collection<POI> poisIn) {
		// add poi for each
		for (final POI poi : poisIn) {
			final Map<String, String> tags = poi.getTags();
			String key = tags.get("poi:type");
			if (key == null) {
				key = "poi";
			}
			List<POI> pois = poisByType.get(key);
			if (pois == null) {
				pois = new ArrayList<POI>();
				poisByType.put(key, pois);
			}
			pois.add(poi);
		}

		// Logs each type with its total bucket size, including POIs added earlier, for example
		// "MapData.setPOIs() shop:3 poi:1 ".
		final StringBuilder sb = new StringBuilder();
		sb.append("MapData.setPOIs() ");
		for (String key : poisByType.keySet()) {
			sb.append(key);
			sb.append(":");
			sb.append(poisByType.get(key).size());
			sb.append(" ");
		}
		MapDatabase.logMessage(sb.toString());

	}

	public void addRefPoints(Collection<RefPoint> refs) {
		refPoints.addAll(refs);
	}

	public void setRoutes(Collection<Way> routes) {
		// The parameter shadows the field, so this.routes is the stored collection and the
		// argument is appended to it. The log reports the size of the argument, not the new total.
		this.routes.addAll(routes);
		MapDatabase.logMessage("MapData.setRoutes() " + routes.size());
	}

	/*
	 * Sets styles to all map features and reads the map colors from the style sheet.
	 */
	public void updateStyles(final StyleSheet sheet) {
		//TODO: move image decoding task here? only decode if not already decoded!
		
		MapDatabase.logMessage("MapData.updateStyles()");
		
		final long start = System.currentTimeMillis();
		final Collection<List<POI>> allpois = poisByType.values();

		// The same Way object can sit in a bucket, wayList and wayMap at once. It is then resolved
		// once for each container, and the last setStyle call decides its style.
		for (List<POI> pois : allpois) {
			if (pois != null) {
				for (POI p : pois) {
					p.setStyle(sheet.resolveStyle(p.getTags()));
				}
			}
		}

		Collection<List<Way>> allRooms = roomWays.values();

		for (List<Way> ways : allRooms) {
			if (ways != null) {
				for (Way way : ways) {
					way.setStyle(sheet.resolveStyle(way.getTags()));
				}
			}
		}

		Collection<List<Way>> allAreas = areaWays.values();
		for (List<Way> ways : allAreas) {
			if (ways != null) {
				for (Way w : ways) {
					w.setStyle(sheet.resolveStyle(w.getTags()));
				}
			}
		}

		// Ways added only through addWay or addWays, and never indexed, get their style here.
		for (Way way : wayList) {
			way.setStyle(sheet.resolveStyle(way.getTags()));

		}

		for (Way way : wayMap.values()) {
			way.setStyle(sheet.resolveStyle(way.getTags()));
		}


		// StyleSheet.getColor falls back to DefaultColors for any key the sheet does not define,
		// so these fields are always set after this call.
		backgroundColor = sheet.getColor("backgroundcolor");
		routeColor = sheet.getColor("routecolor");
		inactiveRouteColor = sheet.getColor("routecolor_inactive");
		myLocationFill = sheet.getColor("mylocation_fill");
		myLocationLine = sheet.getColor("mylocation_line");
		
		// The difference in milliseconds is divided by 1000f, so 250 ms is logged as 0.25.
		final double elapsedSeconds = (System.currentTimeMillis() - start) / 1000f;

		MapDatabase.logWarning("MapData.updateStyles() took: " + elapsedSeconds);
	}

	public void putMapLink(final int id, final MapLink link) {
		mapLinks.put(id, link);
	}

	public Map<Integer, MapLink> getMapLinks() {
		return mapLinks;
	}

	public void setMapLinks(final Map<Integer, MapLink> links) {
		// Stores the caller's map itself, so later putMapLink calls write into that same map.
		mapLinks = links;
	}

	public void putAllNodes(final Map<Integer, Node> newNodes) {
		nodes.putAll(newNodes);

	}
	
	public int getSelectedFloor() {
		return selectedFloor;
	}

	public ArrayList<Way> getWayArrayList() {
		// Unlike getWayList, this builds a new list from the values of wayMap, in the map's key
		// iteration order.
		ArrayList<Way> returnValue = null;
		final Set<Integer> ids = wayMap.keySet();
		returnValue = new ArrayList<Way>();
		for (int id : ids) {
			final Way way = wayMap.get(id);
			returnValue.add(way);
		}
		return returnValue;
	}

	public void setWayMap(final Map<Integer, Way> wayMap) {
		// Replaces the map by reference. Ways styled earlier keep their styles, but ways in the
		// new map have none until updateStyles runs again.
		this.wayMap = wayMap;

	}

	public List<Overlay> getOverlays() {
		// The list is created on demand if it is null, so callers never receive null from this
		// getter.
		if (overlays == null) {
			overlays = new ArrayList<Overlay>();
		}
		return overlays;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;

	}

	public Map<Integer, HashMap<String, String>> getFeatureTags() {
		return featureTags;
	}

	public void putAllFeatureTags(Map<Integer, HashMap<String, String>> features) {
		featureTags.putAll(features);
	}

	public BuildingDescription getBuildingDescription() {
		return buildingDescription;
	}
	
	public int getBackgroundColor() {
		return backgroundColor;
	}
	
	public int getRouteColor() {
		return routeColor;
	}
	
	public int getInactiveRouteColor() {
		return inactiveRouteColor;
	}
	
	public int getMyLocationFill() {
		return myLocationFill;
	}
	
	public int getMyLocationLine() {
		return myLocationLine;
	}

}
