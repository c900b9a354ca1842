package com.ericsson.indoormaps.routing;

import com.ericsson.indoormaps.model.Node;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A route through one or more maps: the ids of the maps in the order they are walked, one list of
 * nodes per map, and a position (map index, node index) that the steps of the route move along.
 * The position starts at the first node of the first map.
 */
public abstract class Route {
	/**
	 * Turns sharper than this many degrees are left or right turns, the others straight on.
	 */
	private static final double STRAIGHT_ANGLE = 20.0d;

	protected List<Integer> mapIds;
	protected List<LinkedList<Node>> nodes;
	protected Map<Integer, HashMap<Node, String>> nodeNames;

	private int mapIndex;
	private int nodeIndex;

	/**
	 * Moves one step forward and returns the step at the new position.
	 * 
	 * @return the step at the new position
	 */
	public abstract RouteItem next();

	/**
	 * Moves one step back and returns the step at the new position.
	 * 
	 * @return the step at the new position
	 */
	public abstract RouteItem prev();

	/**
	 * @return the step at the current position
	 */
	public abstract RouteItem currentStep();

	/**
	 * @return the index of the current map in {@link #getMapIds()}
	 */
	public int getMapIndex() {
		return mapIndex;
	}

	/**
	 * @return the index of the current node in the current map's node list
	 */
	public int getNodeIndex() {
		return nodeIndex;
	}

	/**
	 * @return the node at the current position
	 */
	public Node getCurrentNode() {
		return nodes.get(mapIndex).get(nodeIndex);
	}

	/**
	 * @return the node after the current one on the current map, or null at the map's last node
	 */
	public Node getNextNode() {
		return hasNextNode() ? nodes.get(mapIndex).get(nodeIndex + 1) : null;
	}

	/**
	 * @return the node before the current one on the current map, or null at the map's first node
	 */
	public Node getPreviousNode() {
		return hasPreviousNode() ? nodes.get(mapIndex).get(nodeIndex - 1) : null;
	}

	/**
	 * @return the id of the current map
	 */
	public int getCurrentMap() {
		return mapIds.get(mapIndex);
	}

	/**
	 * @return the id of the map after the current one
	 */
	public int getNextMap() {
		return mapIds.get(mapIndex + 1);
	}

	/**
	 * @return true if the current map has a node after the current one
	 */
	public boolean hasNextNode() {
		return nodeIndex < nodes.get(mapIndex).size() - 1;
	}

	/**
	 * @return true if the current map has a node before the current one
	 */
	public boolean hasPreviousNode() {
		return nodeIndex > 0;
	}

	/**
	 * @return true if the route goes on to another map after the current one
	 */
	public boolean hasNextMap() {
		return mapIndex < mapIds.size() - 1;
	}

	/**
	 * @return true if the route came from another map before the current one
	 */
	public boolean hasPreviousMap() {
		return mapIndex > 0;
	}

	/**
	 * Moves to the next node of the current map.
	 */
	public void moveToNextNode() {
		nodeIndex++;
	}

	/**
	 * Moves to the previous node of the current map.
	 */
	public void moveToPreviousNode() {
		nodeIndex--;
	}

	/**
	 * Moves to the first node of the next map.
	 */
	public void moveToNextMap() {
		mapIndex++;
		nodeIndex = 0;
	}

	/**
	 * Moves to the last node of the previous map.
	 */
	public void moveToPreviousMap() {
		mapIndex--;
		nodeIndex = nodes.get(mapIndex).size() - 1;
	}

	/**
	 * Called after the position has moved to another map. Does nothing here.
	 */
	public void onMapChanged() {
	}

	/**
	 * @param mapId
	 *            the id of the map the node is on
	 * @param node
	 *            the node to name
	 * @return the name of the node, or null if it has none
	 */
	public String getNodeName(int mapId, Node node) {
		HashMap<Node, String> names = nodeNames.get(mapId);
		return names == null ? null : names.get(node);
	}

	/**
	 * @param names
	 *            the names of the route's nodes, by map id and then by node
	 */
	public void setNodeNames(Map<Integer, HashMap<Node, String>> names) {
		nodeNames = names;
	}

	/**
	 * @return the ids of the maps of the route, in the order they are walked
	 */
	public List<Integer> getMapIds() {
		return mapIds;
	}

	/**
	 * @return one list of nodes per map, in the order of {@link #getMapIds()}
	 */
	public List<LinkedList<Node>> getNodes() {
		return nodes;
	}

	/**
	 * Drops the nodes inside each map's part of the route that have no name and where the route
	 * goes straight on, so that a step walks a whole straight stretch. The first and last node of
	 * each map stay. Node names must be set before.
	 * 
	 * @return this route
	 */
	public Route trim() {
		for (int i = 0; i < nodes.size(); i++) {
			LinkedList<Node> mapNodes = nodes.get(i);
			for (int j = mapNodes.size() - 2; j > 0; j--) {
				if (getTurn(mapNodes.get(j - 1), mapNodes.get(j), mapNodes.get(j + 1)) == 2
						&& getNodeName(mapIds.get(i), mapNodes.get(j)) == null) {
					mapNodes.remove(j);
				}
			}
		}
		return this;
	}

	/**
	 * Tells which way the route turns at a node, on the map's axes (x grows to the right, y
	 * downward).
	 * 
	 * @param previous
	 *            the node before
	 * @param current
	 *            the node where the route turns
	 * @param next
	 *            the node after
	 * @return 1 for a right turn, 2 for straight on, 3 for a left turn
	 */
	public static int getTurn(Node previous, Node current, Node next) {
		double inX = current.getX() - previous.getX();
		double inY = current.getY() - previous.getY();
		double outX = next.getX() - current.getX();
		double outY = next.getY() - current.getY();
		// With y downward, a positive cross product is a clockwise, i.e. right, turn.
		double angle = Math.toDegrees(Math.atan2(inX * outY - inY * outX, inX * outX + inY * outY));
		if (Math.abs(angle) < STRAIGHT_ANGLE) {
			return 2;
		}
		return angle > 0 ? 1 : 3;
	}
}
