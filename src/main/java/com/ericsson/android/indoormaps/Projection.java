package com.ericsson.android.indoormaps;

import android.graphics.Matrix;

import com.ericsson.indoormaps.model.GeoPoint;
import com.ericsson.indoormaps.model.Location;
import com.ericsson.indoormaps.model.Point;
import com.ericsson.indoormaps.model.RefPoint;

import java.util.Collection;

/**
 * Represents a coordinate system of the canvas.
 * It can be used to translate between coordinates physically on the screen and geographical/map coordinates.
 */
public class Projection {
	
	/**
	 * Held by reference, so later changes to this matrix take effect in every coordinate call.
	 */
	private final Matrix matrix;
	/**
	 * Only the matrix translation entries are read. Scaling always comes from this field, which
	 * defaults to 1.
	 */
	private float scale = 1.0f;
	private Collection<RefPoint> refPoints;

	protected Projection(final Matrix matrix) {
		this.matrix = matrix;
	}

	/**
	 * Returns the scaled dimension of a length defined in the native map
	 * coordinate system to the canvas coordinate system.
	 * 
	 * @param mapLength
	 *            a currently visible length defined in mappCoordinate system.
	 * @return the same length defined in canvasCoordinates.
	 */
	public float getCanvasCoord(final float mapLength) {
		// No translation is applied, so this is meant for lengths. At scale 2, a length of 10
		// becomes 20.
		return scale * mapLength;
	}

    /**
     * Returns the x coordinate defined in the canvas coordinate system,
     * at which the input coordinate mapX would be drawn on the actual canvas / screen.
     * 
     * @param mapX the x coordinate of a point in native map coordinates.
     * @return the x coordinate of the point on / outside the MapView canvas.
     */
    public float getScreenX( float mapX ) {
		// Screen coordinate = map * scale + matrix translation. With scale 2 and MTRANS_X 50, mapX
		// 10 maps to 70.
		float[] values = new float[9];
        matrix.getValues( values );
        float x0 = values[Matrix.MTRANS_X];
    	
    	return mapX * scale + x0;
    }

    /**
     * Returns the y coordinate defined in the canvas coordinate system,
     * at which the input coordinate mapY would be drawn on the actual canvas / screen.
     * 
     * @param mapY the y coordinate of a point in native map coordinates.
     * @return the y coordinate of the point on / outside the MapView canvas.
     */
    public float getScreenY( float mapY ) {
        float[] values = new float[9];
        matrix.getValues( values );
        float y0 = values[Matrix.MTRANS_Y];
        
        return mapY * scale + y0;
    }


	/**
	 * Returns the native map x coordinate of a screen x coordinate. This can be
	 * used to calculate some geometric properties on map.
	 * 
	 * @param screenX
	 *            the x coordinate of a screen coordinate system.
	 * @return the x coordinate native of an absolute point in the map. the
	 *         origin is the top left of the native map.
	 */
	public float getMapX(final float screenX) {
		float[] values = new float[9];
		matrix.getValues(values);
		float x0 = values[Matrix.MTRANS_X];

		// Inverse of getScreenX: (70 - 50) / 2 = 10. A scale of 0 gives infinite or NaN results.
		return (screenX - x0) / scale;
	}

	/**
	 * Returns the native map y coordinate of a screen y coordinate. This can be
	 * used to calculate some geometric properties on map.
	 * 
	 * @param screenY
	 *            the y coordinate of a screen coordinate system.
	 * @return the y coordinate native of an absolute point in the map. the
	 *         origin is the top left of the native map.
	 */
	public float getMapY(final float screenY) {
		float[] values = new float[9];
		matrix.getValues(values);
		float y0 = values[Matrix.MTRANS_Y];

		return (screenY - y0) / scale;
	}
	/**
	 * Returns a length defined in the canvas coordinate system scaled to the
	 * native map coordinate system. In other words, it gives the length on the
	 * screen expressed as its corresponding length on the displayed map.
	 * 
	 * @param length
	 *            a length defined in the canvas coordinate system.
	 * @return the same length defined in (scaled) map coordinate system.
	 */
	protected final float toInternalCoord(final float length) {
		// Inverse of getCanvasCoord: at scale 2, 20 screen pixels are 10 map units.
		return length / scale;
	}
	
	protected final void setScale(final float scale) {
		this.scale = scale;
	}
	
	
	/**
	 * Returns the (WGS84) latitude-longitude pair corresponding to the given on-map pixel coordinates.
	 * 
	 * @param position on-map pixel coordinates as a {@link Location} object.
	 * @return the geographical location computed from the reference points.
	 */
	public GeoPoint getGeoPoint( Location position) {
		return GeoPoint.getLatLngPosition(position.getPoint(), this.refPoints);
	}
	
	/**
	 * Returns the internal map coordinates/Location corresponding to the latitude/longitude pair given as argument. If the geoPoint is {@code null}, an {@link IllegalArgumentException} is thrown.
	 * 
	 * @param geoPoint latitude-longitude pair describing a location on (WGS84 standard)
	 * @return {@link Location} describing the point on internal map coordinates of the given latitude-longitude pair; {@code null} if such a point could not be retrieved.
	 */
	public Location getLocation( GeoPoint geoPoint ) {
		
		if( geoPoint == null ) {
			throw new IllegalArgumentException("GeoPoint cannot be null" );
		}
		
		// Without reference points, this returns null instead of throwing.
		if( this.refPoints  != null ) {
			Point mapCoords;
			if( ( mapCoords = geoPoint.getMapCoords(refPoints) ) != null ) {
				// The building and floor ids are taken from the GeoPoint unchanged.
				return new Location( mapCoords, geoPoint.getBuildingId(), geoPoint.getFloorId() );
			}
		}
		return null;
	}
	
	protected final void setRefPoints(Collection<RefPoint> refPoints) {
		this.refPoints = refPoints;
	}
}
