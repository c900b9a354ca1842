/*
 * Builds a routing graph from the device's MapDatabase just before each route request, then lets
 * the inherited RoutingService search it. getRoute loads indoor ways from the source map and, when
 * the target map differs, from that map too, joins the two through map links, computes and trims
 * the route, and returns it as a DefaultRoute carrying node names for both maps. Instances come
 * only from the static factory because the constructor is private.
 */
package com.ericsson.android.indoormaps.routing;

import android.content.Context;

import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.indoormaps.model.MapLink;
import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.Point;
import com.ericsson.indoormaps.routing.Route;
import com.ericsson.indoormaps.routing.RoutingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The default implementation of RoutingService.
 */
public class DefaultRoutingService extends RoutingService {

	private final Context context;

	private DefaultRoutingService(final Context context) {
		super(null, null);
		this.context = context;
	}

	@Override
	public Route getRoute(Point sourcePoint, int sourceMapId, Point targetPoint, int targetMapId) throws IllegalArgumentException {
		MapDatabase db = MapDatabase.getInstance(context);
		final Route route;

		if (!db.mapExists(sourceMapId)) {
			throw new IllegalArgumentException("Map is not installed on device. Please download before routing. mapId: " + sourceMapId);
		}
		if (!db.mapExists(targetMapId)) {
			throw new IllegalArgumentException("Map does not exist on device. Please download before routing. mapId: " + targetMapId);
		}

		// add nodes and edges to graph
		String wayTagKey = "highway";
		String wayTagVal = "indoor";

		Map waysSourceMap = db.getWaysByTag(sourceMapId, wayTagKey, wayTagVal);
		if (waysSourceMap.size() == 0) {
			throw new IllegalArgumentException("Source map (mapId: " + sourceMapId + ") has no Ways with tags k: " + wayTagKey + ", v: " + wayTagVal);
		}
		addWays(sourceMapId, new ArrayList(waysSourceMap.values()));


		final Map<Integer, MapLink> mapLinks = db.getMapLinks(sourceMapId);
		final Map<Integer, HashMap<Node, String>> routeNodeNames = new LinkedHashMap<Integer, HashMap<Node,String>>();

		final Map<Integer, Node> nodesSourceMap = db.getNodes(sourceMapId);

		routeNodeNames.put(sourceMapId, buildNodeNames(sourceMapId, db, nodesSourceMap));
		
		// The target map's ways, links and names are added only when the route spans two maps; a
		// same-map request uses just the source graph and names.
		if (sourceMapId != targetMapId && mapLinks.size() >= 0) {
			Map waysTargetMap = db.getWaysByTag(targetMapId, wayTagKey, wayTagVal);
			if (waysTargetMap.size() == 0) {
				throw new IllegalArgumentException("Target map (mapId: " + targetMapId + ") has no Ways with tags k: " + wayTagKey + ", v: " + wayTagVal);
			}
			addWays(targetMapId, new ArrayList(waysTargetMap.values()));
			
			Map<Integer, Node> nodesTargetMap = db.getNodes(targetMapId);
			
			// connect the nodes that link the source map to the target map
			for (Map.Entry<Integer, MapLink> entry : mapLinks.entrySet()) {
				MapLink mapLink = entry.getValue();
				int sourceNodeId = mapLink.getSourceNode();
				int targetNodeId = mapLink.getTargetNode();
				MapDatabase.logWarning("sourceNodeId: " + sourceNodeId + ", targetNodeId: " + targetNodeId);
				Node sourceNode = nodesSourceMap.get(sourceNodeId);

				Node targetNode = nodesTargetMap.get(targetNodeId);

				// Links from the source map to any third map are skipped, so only transitions
				// straight into the target map become graph connections.
				if (mapLink.getTargetMap() == targetMapId) {
					linkMaps(sourceMapId, sourceNode, mapLink.getTargetMap(), targetNode);
				}
			}
			routeNodeNames.put(targetMapId, buildNodeNames(targetMapId, db, nodesTargetMap));
		}
		
		// The same name table is also passed to the DefaultRoute so its items can label nodes on
		// both maps.
		route = super.getRoute(sourcePoint, sourceMapId, targetPoint, targetMapId);
		route.setNodeNames(routeNodeNames);
		
		final Route trimmedRoute = route.trim();

		return new DefaultRoute(this.context, trimmedRoute.getMapIds(), trimmedRoute.getNodes(), routeNodeNames);
	}

	/**
	 * Keys names by the Node object rather than the id so lookups match the route's nodes; ids
	 * without a name tag are left out, and a tagged id missing from nodesMap is stored under a
	 * null key.
	 */
	private static HashMap<Node, String> buildNodeNames(int mapId, MapDatabase db, Map<Integer, Node> nodesMap) {
		HashMap<Node, String> names = new HashMap<Node, String>();
		Map<Integer, HashMap<String, String>> nodeTags = db.getNodeTags(mapId);

		for (Integer nodeId : nodeTags.keySet()) {
			String name = nodeTags.get(nodeId).get("name");
			if (name != null) {
				names.put(nodesMap.get(nodeId), name);
			}
		}
		
		return names;
	}

	/**
	 * Factory method for getting the default implementation of the RoutingService
	 *
	 * @param context the currently active Context for the application
	 * @return an instance of the default RoutingService implementation
	 */
	public static RoutingService getRoutingService(final Context context) {
		return new DefaultRoutingService(context);
	}
}
