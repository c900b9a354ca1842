package com.ericsson.indoormaps.model;

import java.io.Serializable;

/**
 * A Node is a point in space which has no other special attributes.
 * 
 * If you instead want to specify a position in the real world, use Point.
 */
public class Node implements Serializable {

    private float x;
    private float y;

    /**
     * Constructor for node.
     * 
     * @param x coordinate
     * @param y coordinate
     */
    public Node(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Get X coordinate for this node.
     * @return x position
     */
    public float getX() {
        return x;
    }

    /**
     * Get Y coordinate for this node.
     * @return y position
     */
    public float getY() {
        return y;
    }

    /**
     * Setter for x value.
     * @param x value to set.
     */
    public void setX(float x) {
        this.x = x;
    }

    /**
     * Setter for y value.
     * @param y value to set.
     */
    public void setY(float y) {
        this.y = y;
    }

    /**
     * Get the distance (in map units) between two nodes.
     * @param n1 First node.
     * @param n2 Second node.
     * @return Distance between n1 and n2 in map units. 
     * @throws IllegalArgumentException if n1 or n2 is null
     */
    public static double distanceBetween(Node n1, Node n2) throws IllegalArgumentException {
        if (n1 == null || n2 == null) {
            throw new IllegalArgumentException("Parameters must not be null.");
        } else {
            // Differences are taken in float before widening to double. (0,0) to (3,4) gives 5.
            float dX = n2.getX() - n1.getX();
            float dY = n2.getY() - n1.getY();
            return Math.sqrt((dX * dX) + (dY * dY));
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Node other = (Node) obj;
        // Float == treats 0.0 and -0.0 as equal and never matches NaN, so a node with a NaN
        // coordinate equals only itself.
        if (x == other.getX() && y == other.getY()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Truncating to int keeps the hash consistent with equals. Node(1.9, 2.5) gives 7*1 + 31*2
        // = 69, the same as Node(1.2, 2.9).
        return 7 * (int) x + 31 * (int) y;
    }

    @Override
    public final String toString() {
        return "Node(x: " + x + " y:" + y + ")";
    }

	/**
	 * Make a copy of this node.
	 * 
	 * @return a new Node with same coordinates.
	 */
    public Node copy() {
		return new Node(this.getX(), this.getY());
	}

}
