/*
 * Wraps an arbitrary value as a graph node whose identity is its value, so two Vertex objects
 * built from equal values are interchangeable as map keys or set members.
 */
package com.ericsson.indoormaps.routing.graph;

public final class Vertex {

    private final Object value;

    public Vertex(Object value) {
        this.value = value;
    }

    public final Object getValue() {
        return value;
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Vertex other = (Vertex)obj;
        // The same reference, including both values being null, counts as equal; apart from that,
        // a null value is never equal.
        if (value == other.value) {
            return true;
        } else if (value == null) {
            return false;
        }
        return value.equals(other.value);
    }

    @Override
    public final String toString() {
        return "" + value;
    }

}
