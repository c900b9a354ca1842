package com.ericsson.android.indoormaps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Baseclass for overlays. An overlay contains some kind of data on a map view.
 */
public abstract class Overlay {

	/**
	 * Overlays start visible. While hidden, ItemizedOverlay.hitTest reports no hit.
	 */
	private boolean visible = true;
	
	/**
	 * Sets the visibility of the overlay.
	 * 
	 * @param v
	 *            true for visible, false for hidden
	 */
	public void setVisible(boolean v) {
		this.visible = v;
	}
	
	/**
	 * Returns the visibility of the overlay.
	 * 
	 * @return true if visible, false if hidden.
	 */
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Perform drawing of the overlay.
	 */
	public void draw(Canvas canvas, MapView view) {
		
	}
	
	/**
	 * Perform Touch actions for the Overlay
	 */
	public void onTouchEvent(MotionEvent e, MapView view) {
		
	}
}
