/*
 * Finds shortest paths over undirected, integer-weighted edges using Dijkstra's algorithm.
 * computeShortestPaths must run before getPath, because it creates the distance and predecessor
 * maps. Example: with edges A-B weighted 5, A-C weighted 2 and C-B weighted 1, starting from A
 * sets B to 5 and C to 2. Settling C then lowers B to 3 with predecessor C, so getPath(B) returns
 * [A, C, B].
 */
package com.ericsson.android.indoormaps.mapdata;

import com.ericsson.indoormaps.routing.graph.Edge;
import com.ericsson.indoormaps.routing.graph.Vertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Router {
	private Collection<Edge> edges;
	private Set<Vertex> settled;
	private Set<Vertex> frontier;            
	private Map<Vertex, Vertex> predecessors; 
	private Map<Vertex, Integer> distances;

	/**
	 * Constructor
	 */
	public Router() {
		this.edges = new ArrayList<Edge>();
	}

	public Router(final Collection<Edge> edges) {
		this.edges = edges;
	}

	/**
	 * Each call discards the results of the previous source.
	 */
	public void computeShortestPaths(final Vertex sourceVertex) {
		settled = new HashSet<Vertex>(); 
		frontier = new HashSet<Vertex>();                
		distances = new HashMap<Vertex, Integer>();
		predecessors = new HashMap<Vertex, Vertex>();

		// distance to source is 0
		distances.put(sourceVertex, 0);

		frontier.add(sourceVertex);

		while (!frontier.isEmpty()) {
			// pollClosest returns a vertex with the smallest known distance. When distances are
			// equal, the set's iteration order decides which one.
			final Vertex vertex = pollClosest(frontier);
			frontier.remove(vertex);
			settled.add(vertex);
			relaxNeighbors(vertex);
		}
	}	

	private void relaxNeighbors(final Vertex u) {
		final List<Vertex> neighbors = new ArrayList<Vertex>();
		// Each edge is matched in both directions, which makes the graph undirected. Vertices that
		// are already settled are left out.
		for (Edge edge : edges) {
			final Vertex v1 = edge.getFrom();
			final Vertex v2 = edge.getTo();
			if (v1.equals(u) && !settled.contains(v2)) {
				neighbors.add(v2);
			} else if (v2.equals(u) && !settled.contains(v1)) {
				neighbors.add(v1);
			}
		}

		for (Vertex vertexV : neighbors) {
			// u is settled and has a finite distance, so the sum cannot start from the
			// Integer.MAX_VALUE that getDistance returns for vertices with no distance yet.
			if (getDistance(vertexV) > getDistance(u) + getEdgeWeight(u, vertexV)) {
				distances.put(vertexV, getDistance(u) + getEdgeWeight(u, vertexV));
				predecessors.put(vertexV, u);
				frontier.add(vertexV);
			}
		}
	}

	/**
	 * Returns the weight of the first edge joining the two vertices in either direction, and
	 * throws a RuntimeException if no such edge exists.
	 */
	private int getEdgeWeight(final Vertex aa, final Vertex bb) {
		for (Edge edge : edges) {
			if (edge.getFrom().equals(aa) && edge.getTo().equals(bb)
				|| edge.getFrom().equals(bb) && edge.getTo().equals(aa)) {
				return edge.getWeight();
			}
		}
		// Should not happen!
		throw new RuntimeException("Should not happen");
	}

	private Vertex pollClosest(final Set<Vertex> setOfVertices) {
		Vertex minVertex = null; 

		final Iterator<Vertex> iterator = setOfVertices.iterator();
		while (iterator.hasNext()) {
			final Vertex vertex = iterator.next();
			if (minVertex == null) {
				minVertex = vertex;
			} else {
				if (getDistance(vertex) < getDistance(minVertex)) {
					minVertex = vertex;
				}
			} 
		}
	
		return minVertex;
	}

	private int getDistance(final Vertex u) {
		final Integer distance = distances.get(u); 

		if (distance == null) {
			// Max distance if no distance found to other vertices
			return Integer.MAX_VALUE;
		} else {
			return distance;
		}
	} 	

	public LinkedList<Vertex> getPath(final Vertex targetVertex) {
		final LinkedList<Vertex> path = new LinkedList<Vertex>();
		Vertex step = targetVertex;

		// Check if there is no path
		if (predecessors.get(step) == null) {
			// The source itself has no predecessor, so getPath returns null for it as well as for
			// vertices that were never reached.
			return null;
		}

		path.add(step);
		while (predecessors.get(step) != null) {
			step = predecessors.get(step);
			path.add(step);
		}

		// The path is built from the target back to the source, then reversed so it runs from the
		// source to the target.
		Collections.reverse(path);
		return path;
	}  
}
