package com.ericsson.indoormaps.routing;

import com.ericsson.indoormaps.model.Node;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * SKELETON, to be written (issue "Routing").
 */
public abstract class Route {
	protected List<Integer> mapIds;
	protected List<LinkedList<Node>> nodes;
	protected Map<Integer, HashMap<Node, String>> nodeNames;

	public abstract RouteItem next();
	public abstract RouteItem prev();
	public abstract RouteItem currentStep();

	public int getMapIndex() { throw new UnsupportedOperationException(); }
	public int getNodeIndex() { throw new UnsupportedOperationException(); }
	public Node getCurrentNode() { throw new UnsupportedOperationException(); }
	public Node getNextNode() { throw new UnsupportedOperationException(); }
	public Node getPreviousNode() { throw new UnsupportedOperationException(); }
	public int getCurrentMap() { throw new UnsupportedOperationException(); }
	public int getNextMap() { throw new UnsupportedOperationException(); }
	public boolean hasNextNode() { throw new UnsupportedOperationException(); }
	public boolean hasPreviousNode() { throw new UnsupportedOperationException(); }
	public boolean hasNextMap() { throw new UnsupportedOperationException(); }
	public boolean hasPreviousMap() { throw new UnsupportedOperationException(); }
	public void moveToNextNode() { throw new UnsupportedOperationException(); }
	public void moveToPreviousNode() { throw new UnsupportedOperationException(); }
	public void moveToNextMap() { throw new UnsupportedOperationException(); }
	public void moveToPreviousMap() { throw new UnsupportedOperationException(); }
	public void onMapChanged() { }
	public String getNodeName(int mapId, Node node) { throw new UnsupportedOperationException(); }
	public void setNodeNames(Map<Integer, HashMap<Node, String>> names) { nodeNames = names; }
	public List<Integer> getMapIds() { return mapIds; }
	public List<LinkedList<Node>> getNodes() { return nodes; }
	public Route trim() { throw new UnsupportedOperationException(); }
	public static int getTurn(Node previous, Node current, Node next) { throw new UnsupportedOperationException(); }
}
