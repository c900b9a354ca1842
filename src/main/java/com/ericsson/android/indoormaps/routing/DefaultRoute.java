/*
 * Steps through a computed route across maps, moving node by node and crossing to the next or
 * previous map when the current one runs out; each move returns a new DefaultRouteItem built from
 * the route's position at that moment.
 */
package com.ericsson.android.indoormaps.routing;

import android.content.Context;

import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.routing.Route;
import com.ericsson.indoormaps.routing.RouteItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The {@link DefaultRoute} class models a simple route across one or more maps.
 */
public class DefaultRoute extends Route {

	private Context context;

	protected DefaultRoute(Context context, List<Integer> mapIds, List<LinkedList<Node>> nodes, Map<Integer, HashMap<Node, String>> routeNodeNames) {
		this.context = context;
		this.mapIds = mapIds;
		this.nodes = nodes;
		this.nodeNames = routeNodeNames;
	}

	/**
	 * At the last node of the last map neither branch runs, so the returned item describes the
	 * same position again.
	 */
	@Override
	public DefaultRouteItem next() {
		if (hasNextNode()) {
			moveToNextNode();
		} else if (hasNextMap()) {
			moveToNextMap();
			onMapChanged();
		}
		return new DefaultRouteItem(this.context, this);
	}

	@Override
	public RouteItem currentStep() {
		return new DefaultRouteItem(this.context, this);
	}

	@Override
	public DefaultRouteItem prev() {
		if (hasPreviousNode()) {
			moveToPreviousNode();
		} else if (hasPreviousMap()) {
			moveToPreviousMap();
			onMapChanged();
		}
		return new DefaultRouteItem(this.context, this);
	}
}
