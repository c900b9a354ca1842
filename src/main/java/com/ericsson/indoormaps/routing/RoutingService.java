package com.ericsson.indoormaps.routing;

import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.Point;
import com.ericsson.indoormaps.model.Way;

import java.util.List;

/**
 * SKELETON, to be written (issue "Routing").
 */
public class RoutingService {
	public RoutingService(Object a, Object b) { }
	public void addWays(int mapId, List<Way> ways) { throw new UnsupportedOperationException(); }
	public void linkMaps(int sourceMap, Node sourceNode, int targetMap, Node targetNode) { throw new UnsupportedOperationException(); }
	public Route getRoute(Point sourcePoint, int sourceMapId, Point targetPoint, int targetMapId) throws IllegalArgumentException { throw new UnsupportedOperationException(); }
}
