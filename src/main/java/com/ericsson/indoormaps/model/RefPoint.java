package com.ericsson.indoormaps.model;

import java.util.Map;

/**
 * A RefPoint is a point with knowledge about the map space.
 * 
 * Object of this type is used as reference points (triangulating points) to
 * calculate the user position.
 */
public class RefPoint extends POI {

    /**
     * Stored as float. Near 50 degrees one float step is about 3.8e-6 degrees, roughly 0.4 m of
     * latitude.
     */
    private float latitude;
    private float longitude;

    /**
     * Help constructor for RefPoint, creates a new RefPoint from a given POI.
     * @param p The POI to create the RefPoint from.
     * @throws IllegalArgumentException If latitude and longitude cant be parsed into RefPoint.
     */
    public RefPoint(POI p) throws IllegalArgumentException {
        this(p.getTags(), p.getNode());
    }

    /**
     * Constructor for RefPoint.
     * @param tags Tags for POI.
     * @param n Node for POI in map space.
     * @throws IllegalArgumentException If latitude and longitude cant be parsed into RefPoint.
     */
    public RefPoint(Map<String, String> tags, Node n) throws IllegalArgumentException {
        // The POI part is built before the ref tags are checked, so the superclass handles tags
        // and n first.
        super(tags, n);
        String latString = tags.get("refLat");
        String lonString = tags.get("refLon");

        if (latString == null || lonString == null) {
            // Both keys are required; a missing value and an unparsable one give the same message.
            throw new IllegalArgumentException("Must include lon and lat (float values) in tags argument.");
        }

        try {
            // Float.parseFloat trims whitespace and accepts forms such as "NaN", "Infinity" and
            // "1e1". The NumberFormatException is not kept as the cause.
            this.latitude = Float.parseFloat(latString);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Must include lon and lat (float values) in tags argument.");
        }

        try {
            this.longitude = Float.parseFloat(lonString);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Must include lon and lat (float values) in tags argument.");
        }
    }

    /**
     * This method returns the latitude for this node.
     * 
     * @return latitude
     */
    public float getLatitude() {
        return latitude;
    }

    /**
     * This method returns the longitude for this node.
     * 
     * @return longitude
     */
    public float getLongitude() {
        return longitude;
    }

    /**
     * Equal if the other object is equal as a POI, is a RefPoint and has the
     * same latitude and longitude.
     */
    @Override
    public final boolean equals(Object obj) {
        // POI equality must hold first. Coordinates are then compared with float ==, so a NaN
        // coordinate never matches.
        if (!super.equals(obj)) {
            return false;
        }
        if (obj instanceof RefPoint) {
            RefPoint other = (RefPoint) obj;
            if (this.getLatitude() == other.getLatitude() && this.getLongitude() == other.getLongitude()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("lat: ");

		builder.append(this.latitude);
		builder.append(", lon: ");
		builder.append(this.longitude);
		builder.append(" - x: ");
		// getNode() must be non-null here.
		builder.append(this.getNode().getX());
		builder.append(", y: ");
		builder.append(this.getNode().getY());
		
		return builder.toString();
	}

}
