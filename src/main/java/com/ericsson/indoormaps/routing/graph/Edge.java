package com.ericsson.indoormaps.routing.graph;

/**
 * An edge in your graph. This implementation is unidirectional; so use two <code>Edge</code> if you want a
 * bi-directional connection.
 */
public final class Edge {

    /**
     * Edge does not override equals or hashCode, so two edges with the same endpoints and weight
     * are still distinct in sets and maps.
     */
    private final Vertex from;
    private final Vertex to;
    private final int weight;

    /**
     * Create a new arc in your graph, from one {@link Vertex} to another {@link Vertex}, with a
     * pre-determined weight.
     * 
     * @param from
     *            the source vertex of this connection.
     * @param to
     *            the desired target vertex of this connection.
     * @param weight
     *            the predetermined weight of the connection between these nodes.
     */
    public Edge(Vertex from, Vertex to, int weight) {
        this.from = from;
        this.to = to;
        this.weight = weight;
    }

    /**
     * @return the desired final destination of this connection.
     */
    public final Vertex getTo() {
        return to;
    }

    /**
     * @return the vertex this connection originates from.
     */
    public final Vertex getFrom() {
        return from;
    }

    /**
     * @return the weight of this connection.
     */
    public final int getWeight() {
        return weight;
    }

    @Override
    public final String toString() {
        // Weight is left out, so edges that differ only in weight print the same.
        return from + " " + to;
    }

}
