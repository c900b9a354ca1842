package com.ericsson.indoormaps.model;

/**
 * A description of a style sheet.
 */
public class StyleDescription {

	private final int styleId;
	private final String name;
	private final long lastUpdated;

	/**
	 * Constructor for the style description.
	 * @param styleId The id of the style.
	 * @param name Name of the style.
	 * @param lastUpdated Time stamp of last style update.
	 */
	public StyleDescription(int styleId, String name, long lastUpdated) {
		this.styleId = styleId;
		this.name = name;
		this.lastUpdated = lastUpdated;
	}

	/**
	 * @return The id of the style.
	 */
	public int getStyleId() {
		return styleId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Timestamp of the last update.
	 */
	public long getLastUpdated() {
		return lastUpdated;
	}

	@Override
	public final String toString() {
		return "styleId=" + styleId + ", name=" + name + ", lastUpdated=" + lastUpdated + ", ";
	}
}
