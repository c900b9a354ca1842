package com.ericsson.indoormaps.model;

/**
 * A point is a position in a map under a specified basis, e.g an local
 * coordinate system or the WGS84 system.
 * 
 * This basis is not specific to this class, but must be consistent between all
 * Points to be able to make meaningful comparissions.
 */
public class Point {

    /**
     * Held as float, so about seven significant digits survive whatever basis is used.
     */
    private float x;
    private float y;

    /**
     * Constructor for point.
     * 
     * @param x coordinate
     * @param y coordinate
     */
    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Get X coordinate for this point.
     * @return x position
     */
    public float getX() {
        return x;
    }

    /**
     * Get Y coordinate for this point.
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
            // Takes Nodes, not Points, and returns the same value as Node.distanceBetween for the
            // same inputs.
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
        Point other = (Point) obj;
        // Same float comparison as Node: 0.0 equals -0.0, and NaN coordinates never match another
        // instance.
        if (x == other.getX() && y == other.getY()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Equal points truncate to the same ints, so the hash agrees with equals. Points inside
        // the same unit square collide.
        return 7 * (int) x + 31 * (int) y;
    }

    @Override
    public final String toString() {
        return "Point(x: " + x + " y:" + y + ")";
    }
}
