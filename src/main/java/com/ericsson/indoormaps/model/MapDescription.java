package com.ericsson.indoormaps.model;

import java.lang.reflect.Field;

/**
 * A description of a map.
 */
public class MapDescription {

	private final int mapId;
	private final String name;
	private final long lastUpdated;
	private final int buildingId;
	private final int floorId;
	private final int recommendedStyleId;

	/**
	 * Constructor for the map description.
	 * @param mapId The id of the map.
	 * @param name Name of the map.
	 * @param lastUpdated Time stamp of last map update.
	 * @param buildingId Id of building.
	 * @param floorId Id of the floor.
	 * @param recommendedStyleId Id of recommended style for the map.
	 */
	public MapDescription(int mapId, String name, long lastUpdated, int buildingId, int floorId,
			int recommendedStyleId) {
		this.mapId = mapId;
		this.name = name;
		this.lastUpdated = lastUpdated;
		this.buildingId = buildingId;
		this.floorId = floorId;
		this.recommendedStyleId = recommendedStyleId;
	}

	/**
	 * Getter for name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Time stamp of last update.
	 * 
	 * @return Timestamp of the last update.
	 */
	public long getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * Getter for build ID.
	 * 
	 * @return The id of the building this map is associated with.
	 */
	public int getBuildingId() {
		return buildingId;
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
	 * 
	 * @return The id of the map.
	 */
	public int getMapId() {
		return mapId;
	}

	/**
	 * Getter for default style id for this map.
	 * 
	 * @return The id of the recommended style id.
	 */
	public int getRecommendedStyleId() {
		return recommendedStyleId;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();

		// Lists only fields declared on the runtime class, in the order getDeclaredFields returns,
		// which is not guaranteed. Every entry, the last included, ends with ", ". A field that
		// cannot be read is skipped after a stack trace.
		for (Field f : getClass().getDeclaredFields()) {
			try {
				sb.append(f.getName() + "=" + f.get(this) + ", ");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		return sb.toString();
	}
}
