package com.ericsson.indoormaps.routing;

import com.ericsson.indoormaps.model.Point;

/**
 * One step of a {@link Route}: what to do at a node and how far to walk from it.
 */
public interface RouteItem {

	/**
	 * @return the distance in map units to walk in this step, or -1 when there is none.
	 */
	double getDistance();

	/**
	 * @return the instruction of this step.
	 */
	String getInstruction();

	/**
	 * @return true if this step lies behind the current position of the route.
	 */
	boolean getIsPassed();

	/**
	 * @return the point on the map where this step starts.
	 */
	Point getPoint();
}
