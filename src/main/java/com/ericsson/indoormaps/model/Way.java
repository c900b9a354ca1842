package com.ericsson.indoormaps.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A Way is an ordered list of nodes, e.g. the outline of a room or a corridor.
 */
public class Way extends MapItem {

    private final ArrayList<Node> nodes = new ArrayList<Node>();

    /**
     * Add a node to the end of this way.
     * @param node The node to add.
     */
    public void addNode(Node node) {
        nodes.add(node);
    }

    /**
     * Add nodes to the end of this way, in the order given.
     * @param newNodes The nodes to add.
     */
    public void addNodes(Collection<Node> newNodes) {
        nodes.addAll(newNodes);
    }

    /**
     * @return The nodes of this way, in order.
     */
    public ArrayList<Node> getNodes() {
        return nodes;
    }

    /**
     * Tells if a node lies inside the polygon formed by the nodes of this way (ray casting: a ray
     * to the right of the node crosses the outline an odd number of times).
     * 
     * @param node The node to test.
     * @return true if the node is inside this way's polygon.
     */
    public boolean withinPolygon(Node node) {
        boolean inside = false;
        int count = nodes.size();
        for (int i = 0, j = count - 1; i < count; j = i++) {
            Node a = nodes.get(i);
            Node b = nodes.get(j);
            if ((a.getY() > node.getY()) != (b.getY() > node.getY())
                    && node.getX() < (b.getX() - a.getX()) * (node.getY() - a.getY()) / (b.getY() - a.getY()) + a.getX()) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * @return The mean of this way's distinct nodes, or null for a way without nodes.
     */
    @Override
    public Point getCenter() {
        int count = nodes.size();
        // A closed way repeats its first node at the end; it is counted once.
        if (count > 1 && nodes.get(0).equals(nodes.get(count - 1))) {
            count--;
        }
        if (count == 0) {
            return null;
        }
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += nodes.get(i).getX();
            y += nodes.get(i).getY();
        }
        return new Point(x / count, y / count);
    }
}
