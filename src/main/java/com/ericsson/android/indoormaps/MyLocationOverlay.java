package com.ericsson.android.indoormaps;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ericsson.indoormaps.model.Location;

/**
 * Overlay for displaying the current device position on the map.
 */
public class MyLocationOverlay extends Overlay {
	
	private final Paint paint = new Paint();
	private int accuracy;
	private boolean showAccuracy;
	private Location location;
	
	public MyLocationOverlay() {
		// Stroke width only affects the STROKE outlines drawn below.
		paint.setStrokeWidth(2);
		paint.setAntiAlias(true);
		// The default accuracy radius is 10. It is scaled like a map length, so at scale 2 the
		// circle has a radius of 20 pixels.
		accuracy = 10;
	}
	
	/**
	 * Sets the location of the user to display as a dot on the screen
	 * 
	 * @param loc
	 *            The location of the user to display.
	 */
	public void setLocation(Location loc) {
		location = loc;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView) {
		if(location != null) {
			Projection projection = mapView.getProjection();
			
			// These values are only scaled, not offset by the matrix translation as in
			// Projection.getScreenX. The dot is placed relative to the map origin.
			float x = projection.getCanvasCoord(location.getPoint().getX());
			float y = projection.getCanvasCoord(location.getPoint().getY());
			
			int myLocationColor = mapView.getRenderer().getMyLocationColor();
			int myLocationBgColor = mapView.getRenderer().getMyLocationBgColor();
			
			if(showAccuracy) {
				paint.setColor(myLocationColor);
				// Alpha must be set after setColor, because setColor replaces alpha with the
				// color's own alpha. This gives a faint fill (30/255) and a stronger outline
				// (100/255).
				paint.setAlpha(30);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, projection.getCanvasCoord(accuracy), paint);
				
				paint.setColor(myLocationBgColor);
				paint.setAlpha(100);
				
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(x, y, projection.getCanvasCoord(accuracy), paint);
			}
			
			// The dot is drawn after the accuracy circle so it lies on top. setColor here also
			// restores the color's own alpha.
			paint.setColor(myLocationColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(x, y, mapView.getMyLocationRadius(), paint);
			
			paint.setColor(myLocationBgColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(x, y, mapView.getMyLocationRadius(), paint);
		}
	}
	
	/**
	 * Enable displaying the accuracy circle around the dot.
	 * 
	 * @param enabled
	 *            if true, the circle is displayed. if false, it is not drawn
	 *            (default : disabled).
	 * 
	 */
	public void setShowAccuracy(boolean enabled) {
		showAccuracy = enabled;
	}
	
	public boolean getShowAccuracy() {
		return showAccuracy;
	}
	
	/**
	 * 
	 * Specifies the radius around the dot. (use this if you want to clearly
	 * mark the user position). Calling this method has no effect if showAccuray
	 * is disabled.
	 * 
	 * @param accuracyInMeters
	 *            This value is only in effect if showAccuracy is enabled.
	 */
	public void setAccuracy(int accuracyInMeters) {
		accuracy = accuracyInMeters;
	}
	
	public Location getLocation() {
		return location;
	}
}
