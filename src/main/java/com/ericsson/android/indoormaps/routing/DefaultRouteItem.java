/*
 * Turns the route's current position into one display step: an instruction text, the distance to
 * the next node and the current node's point. The constructor reads everything from the Route when
 * the item is created, so an item is a snapshot and does not follow later moves of the route.
 */
package com.ericsson.android.indoormaps.routing;

import android.content.Context;
import android.text.TextUtils;

import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.indoormaps.model.GeoPoint;
import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.Point;
import com.ericsson.indoormaps.routing.Route;
import com.ericsson.indoormaps.routing.RouteItem;

public class DefaultRouteItem implements RouteItem {
	private String instruction;

	private double distance;

	private boolean passed;

	private int mapIndex;

	private int nodeIndex;

	private Context context;

	private Point point;

	/**
	 * @param context
	 *            the context used to look up map names
	 * @param route 
	 *            the route to built the instruction for
	 */
	protected DefaultRouteItem(Context context, Route route) {
		int mapIndex = route.getMapIndex();
		int nodeIndex = route.getNodeIndex();
		
		Node currentNode = route.getCurrentNode();
		this.context = context;
		// These defaults stand when the route has neither a next node nor a next map, that is at
		// the final node; -1 marks that no walking distance applies.
		this.instruction = "You have reached your destination";
		this.distance = -1.0d;

		this.mapIndex = route.getMapIndex();
		this.nodeIndex = route.getNodeIndex();
		this.point = new Point(currentNode.getX(), currentNode.getY());

		String nextNodeName = route.getNodeName(route.getCurrentMap(), route.getNextNode());
		String currentNodeName = route.getNodeName(route.getCurrentMap(), route.getCurrentNode());
		
		// Picks the wording by position: the first node of the whole route, an interior node with
		// a node on each side (which gets a turn instruction), or the first node on a later map.
		if (route.hasNextNode()) {
			Node previousNode;
			Node nextNode;
			
			if (!route.hasPreviousNode() && !route.hasPreviousMap()) {
				this.distance = GeoPoint.round(Node.distanceBetween(currentNode, route.getNextNode()), 1);
				this.instruction = "Locate the start point of the route";
				if (!TextUtils.isEmpty(nextNodeName)) {
					this.instruction += ", aim against " + nextNodeName; 
				}
				appendWalkDistance();
			} else if (route.hasNextNode() && route.hasPreviousNode()) {
				previousNode = route.getPreviousNode();
				nextNode = route.getNextNode();

				this.distance = GeoPoint.round(Node.distanceBetween(currentNode, nextNode), 1);
				instruction = getTurnInstruction(previousNode, currentNode, nextNode);
				if (!TextUtils.isEmpty(currentNodeName)) {
					this.instruction += " at the " + currentNodeName;
				}
				if (!TextUtils.isEmpty(nextNodeName)) {
					this.instruction += " towards the " + nextNodeName;
				}
				appendWalkDistance();
			} else if (route.hasPreviousMap() && !route.hasPreviousNode()){
				this.instruction = "Please continue the route on the new floor";
				this.distance = GeoPoint.round(Node.distanceBetween(currentNode, route.getNextNode()), 1);
			}
		} else if (route.hasNextMap()) {
			MapDatabase db = MapDatabase.getInstance(this.context);
			this.instruction = "Take the elevator or stairs to " + db.getMapName(route.getNextMap());
			this.distance = -1.0d;
		}
		
		this.passed = false;
		
		if ((this.mapIndex < mapIndex) || (this.mapIndex == mapIndex && this.nodeIndex < nodeIndex)) {
			this.passed = true; 
		}
	}
	
	
	@Override
	public double getDistance() {
		return distance;
	}

	@Override
	public String getInstruction() {
		return instruction;
	}

	@Override
	public boolean getIsPassed() {
		return passed;
	}

	/**
	 * appends a message with the walking instruction to the existing text
	 */
	private void appendWalkDistance() {
		// Distances of 2 m or more are cut to whole metres, while shorter ones keep the decimal:
		// 12.7 gives "then walk 12 m" and 1.5 gives "then walk 1.5 m".
		instruction += " then walk " + (getDistance() >= 2.0 ? String.valueOf((int) getDistance()) : getDistance()) + " m";
	}

	/**
	 * returns the direction of turn as a string
	 * 
	 * @param previousNode
	 * @param currentNode
	 * @param nextNode
	 * @return the turn instruction, or "-" for an unknown turn
	 */
	public String getTurnInstruction(Node previousNode, Node currentNode, Node nextNode) {
		String direction;
		// Only codes 1, 2 and 3 from Route.getTurn have wording; any other value yields "-", which
		// the caller still extends with node names like the others.
		switch (Route.getTurn(previousNode, currentNode, nextNode)) {
		case 1:
			direction = "Turn right";
			break;
		case 2:
			direction = "Continue straight ahead";
			break;
		case 3:
			direction = "Turn left";
			break;
		default:
			direction = "-";
		}
		return direction;
	}


	@Override
	public Point getPoint() {
		return this.point;
	}
}
