package com.ericsson.indoormaps.model;

/**
 * A location is a Point associated with a buildingId and a floorId.
 * 
 * Comparison between Location-objects are done using values in point, buildingId and floorId.
 */
public class Location {

	/**
	 * All three fields feed equals and hashCode and have setters. Changing one while the Location
	 * sits in a hash collection makes it unfindable.
	 */
	private Point point;
	private int buildingId;
	private int floorId;

	/**
	 * Constructor for location.
	 * 
	 * @param point Point in space.
	 * @param buildingId BuildingId
	 * @param floorId Id of the floor this location is on.
	 */
	public Location(Point point, int buildingId, int floorId) {
		this.point = point;
		this.buildingId = buildingId;
		this.floorId = floorId;
	}

	/**
	 * @return the point for this location.
	 */
	public Point getPoint() {
		return point;
	}

	/**
	 * Set the point for this location.
	 * 
	 * @param point
	 *            the point to set the location at.
	 */
	public void setPoint(Point point) {
		this.point = point;
	}

	/**
	 * Getter for build ID.
	 * 
	 * @return The id of the building.
	 */
	public int getBuildingId() {
		return buildingId;
	}

	/**
	 * Setter for buildingId.
	 * 
	 * @param buildingId
	 *            The buildingId to set. The id of the building.
	 */
	public void setBuildingId(int buildingId) {
		this.buildingId = buildingId;
	}

	/**
	 * Getter for floor id.
	 * 
	 * @return The id of the floor.
	 */
	public int getFloorId() {
		return floorId;
	}

	/**
	 * Setter for the floor ID.
	 * 
	 * @param floorId
	 *            The id to set. The id of the floor.
	 */
	public void setFloorId(int floorId) {
		this.floorId = floorId;
	}

	/**
	 * Make a copy of this location. The copy is completely independent from the
	 * original object.
	 * 
	 * @return a copy of this location
	 */
	public Location copy() {
		// point must be non-null here. A new Point is built because Point has setters and getPoint
		// hands out the shared instance.
		Point p = getPoint();
		return new Location(new Point(p.getX(), p.getY()), this.getBuildingId(), this.getFloorId());
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + buildingId;
		result = prime * result + floorId;
		// A null point hashes as 0, matching equals, which treats two null points as equal.
		result = prime * result + ((point == null) ? 0 : point.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Location other = (Location) obj;
		if (buildingId != other.buildingId)
			return false;
		if (floorId != other.floorId)
			return false;
		if (point == null) {
			if (other.point != null)
				return false;
		} else if (!point.equals(other.point))
			return false;
		return true;
	}

}
