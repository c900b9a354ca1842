package com.ericsson.indoormaps.model;

import java.util.Map;

/**
 * A point of interest: a node with tags, e.g. a printer or an elevator.
 */
public class POI extends MapItem {

    private final Node node;

    /**
     * Constructor for POI.
     * @param tags Tags for the POI.
     * @param n Node for the POI in map space.
     */
    public POI(Map<String, String> tags, Node n) {
        setTags(tags);
        this.node = n;
    }

    /**
     * @return The node of this POI.
     */
    public Node getNode() {
        return node;
    }

    @Override
    public Point getCenter() {
        return new Point(node.getX(), node.getY());
    }

    /**
     * Equal if the other object is a POI at an equal node with equal tags.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof POI)) {
            return false;
        }
        POI other = (POI) obj;
        return (node == null ? other.node == null : node.equals(other.node))
                && getTags().equals(other.getTags());
    }

    @Override
    public int hashCode() {
        return 31 * (node == null ? 0 : node.hashCode()) + getTags().hashCode();
    }
}
