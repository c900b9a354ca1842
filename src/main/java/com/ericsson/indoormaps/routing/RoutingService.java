package com.ericsson.indoormaps.routing;

import com.ericsson.android.indoormaps.mapdata.Router;
import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.Point;
import com.ericsson.indoormaps.model.Way;
import com.ericsson.indoormaps.routing.graph.Edge;
import com.ericsson.indoormaps.routing.graph.Vertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Finds the shortest route through a graph of the nodes of one or more maps. The ways of each map
 * give the edges within that map, and links join maps at a node of each.
 */
public class RoutingService {
	/**
	 * Edge weights are lengths in hundredths of a map unit, so that short edges keep their length.
	 */
	private static final double WEIGHT_SCALE = 100.0d;

	private final List<Edge> edges = new ArrayList<Edge>();
	private final Set<Vertex> vertices = new LinkedHashSet<Vertex>();

	/**
	 * @param edges
	 *            the edges to start the graph with, or null for none
	 * @param vertices
	 *            the vertices to start the graph with, or null for none
	 */
	public RoutingService(Collection<Edge> edges, Collection<Vertex> vertices) {
		if (edges != null) {
			this.edges.addAll(edges);
		}
		if (vertices != null) {
			this.vertices.addAll(vertices);
		}
	}

	/**
	 * Adds the ways of a map to the graph: each two consecutive nodes of a way are joined by an edge
	 * weighted by their distance.
	 * 
	 * @param mapId
	 *            the id of the map the ways are on
	 * @param ways
	 *            the ways to add
	 */
	public void addWays(int mapId, List<Way> ways) {
		for (Way way : ways) {
			Vertex previous = null;
			Node previousNode = null;
			for (Node node : way.getNodes()) {
				Vertex vertex = new Vertex(new MapNode(mapId, node));
				vertices.add(vertex);
				if (previous != null) {
					int weight = (int) Math.round(Node.distanceBetween(previousNode, node) * WEIGHT_SCALE);
					edges.add(new Edge(previous, vertex, weight));
				}
				previous = vertex;
				previousNode = node;
			}
		}
	}

	/**
	 * Joins two maps at a node of each, e.g. an elevator or stairs.
	 * 
	 * @param sourceMap
	 *            the id of the one map
	 * @param sourceNode
	 *            the node on the one map
	 * @param targetMap
	 *            the id of the other map
	 * @param targetNode
	 *            the node on the other map
	 */
	public void linkMaps(int sourceMap, Node sourceNode, int targetMap, Node targetNode) {
		edges.add(new Edge(new Vertex(new MapNode(sourceMap, sourceNode)), new Vertex(new MapNode(targetMap, targetNode)), 0));
	}

	/**
	 * Finds the shortest route from the graph node nearest the source point to the graph node nearest
	 * the target point.
	 * 
	 * @param sourcePoint
	 *            where the route starts, in the source map's units
	 * @param sourceMapId
	 *            the id of the map the route starts on
	 * @param targetPoint
	 *            where the route ends, in the target map's units
	 * @param targetMapId
	 *            the id of the map the route ends on
	 * @return the route, with one node list per map it passes; it moves but gives no steps (null)
	 * @throws IllegalArgumentException
	 *             if a map has no graph nodes, or no path joins the two points
	 */
	public Route getRoute(Point sourcePoint, int sourceMapId, Point targetPoint, int targetMapId) throws IllegalArgumentException {
		Vertex source = getNearestVertex(sourcePoint, sourceMapId);
		Vertex target = getNearestVertex(targetPoint, targetMapId);

		LinkedList<Vertex> path;
		if (source.equals(target)) {
			path = new LinkedList<Vertex>();
			path.add(source);
		} else {
			Router router = new Router(edges);
			router.computeShortestPaths(source);
			path = router.getPath(target);
			if (path == null) {
				throw new IllegalArgumentException("No route from map " + sourceMapId + " to map " + targetMapId);
			}
		}

		final List<Integer> routeMapIds = new ArrayList<Integer>();
		final List<LinkedList<Node>> routeNodes = new ArrayList<LinkedList<Node>>();
		for (Vertex vertex : path) {
			MapNode mapNode = (MapNode) vertex.getValue();
			if (routeMapIds.isEmpty() || routeMapIds.get(routeMapIds.size() - 1) != mapNode.mapId) {
				routeMapIds.add(mapNode.mapId);
				routeNodes.add(new LinkedList<Node>());
			}
			routeNodes.get(routeNodes.size() - 1).add(mapNode.node);
		}

		return new Route() {
			{
				mapIds = routeMapIds;
				nodes = routeNodes;
			}

			@Override
			public RouteItem next() {
				if (hasNextNode()) {
					moveToNextNode();
				} else if (hasNextMap()) {
					moveToNextMap();
				}
				return null;
			}

			@Override
			public RouteItem prev() {
				if (hasPreviousNode()) {
					moveToPreviousNode();
				} else if (hasPreviousMap()) {
					moveToPreviousMap();
				}
				return null;
			}

			@Override
			public RouteItem currentStep() {
				return null;
			}
		};
	}

	/**
	 * @return the vertex of the given map nearest the point
	 * @throws IllegalArgumentException
	 *             if the map has no vertex
	 */
	private Vertex getNearestVertex(Point point, int mapId) throws IllegalArgumentException {
		Node pointNode = new Node(point.getX(), point.getY());
		Vertex nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (Vertex vertex : vertices) {
			if (vertex.getValue() instanceof MapNode && ((MapNode) vertex.getValue()).mapId == mapId) {
				double distance = Node.distanceBetween(pointNode, ((MapNode) vertex.getValue()).node);
				if (distance < nearestDistance) {
					nearest = vertex;
					nearestDistance = distance;
				}
			}
		}
		if (nearest == null) {
			throw new IllegalArgumentException("No routing graph for map " + mapId);
		}
		return nearest;
	}

	/**
	 * The value of a vertex: a node on a given map, so that nodes with equal coordinates on
	 * different maps are different vertices.
	 */
	private static final class MapNode {
		private final int mapId;
		private final Node node;

		private MapNode(int mapId, Node node) {
			this.mapId = mapId;
			this.node = node;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof MapNode)) {
				return false;
			}
			MapNode other = (MapNode) obj;
			return mapId == other.mapId && Objects.equals(node, other.node);
		}

		@Override
		public int hashCode() {
			return 31 * mapId + Objects.hashCode(node);
		}
	}
}
