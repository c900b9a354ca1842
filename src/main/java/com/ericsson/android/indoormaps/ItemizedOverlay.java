package com.ericsson.android.indoormaps;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ericsson.android.indoormaps.database.MapDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Baseclass for drawing small markers on the map.
 */
public class ItemizedOverlay extends Overlay {

	private List<OverlayItem> items = new ArrayList<OverlayItem>();
	private Drawable defaultMarker;
	
	/**
	 * Adds a OverlayItem to the ItemizedOverlay.
	 */
	public void addItem(OverlayItem item) {
		items.add(item);
	}
	
	/**
	 * Sets the default marker that will be used for items that doesn't have an icon of their own.
	 */
	public void setDefaultMarker(Drawable marker) {
		defaultMarker = marker;
	}
	
	public Drawable getDefaultMarker() {
		return defaultMarker;
	}
	
	public List<OverlayItem> getItems() {
		return items;
	}
	
	/**
	 * Draws each item in order with its own icon, else the default marker.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView) {
		for (OverlayItem item : items) {
			item.draw(canvas, mapView, item.getIcon() != null ? item.getIcon() : defaultMarker);
		}
	}
	
	/**
	 * Method invoked when an item in this overlay was tapped (touched).
	 * The default action is to do nothing except returning true if the item was non-null, i.e. it was tapped hit.
	 * 
	 * @return true if the event was handled, false otherwise
	 */
	public boolean singleTap(OverlayItem item) {
		return (item != null);
	}
	
	
	/**
	 * A hidden overlay never reports a hit. item must be non-null. All four edges count as inside.
	 */
	public boolean hitTest(float screenX, float screenY, OverlayItem item) {
		if(!isVisible()) {
			return false;
		}

		// The item's own icon takes precedence over the default marker. Bounds stored on the item
		// by its last draw take precedence over the marker's bounds. With neither, the item can
		// never be hit.
		Drawable marker = item.getIcon() != null ? item.getIcon() : defaultMarker;
		Rect bounds = item.getBounds() != null ? item.getBounds() : marker != null ? marker.getBounds() : null;
		
		if(bounds != null) {
			MapDatabase.logMessage(item.getText() + " x:" + screenX +  ", y:" + screenY + ", bounds:" + bounds);
			return bounds != null && screenX >= bounds.left && screenX <= bounds.right && screenY >= bounds.top && screenY <= bounds.bottom;
		}
		
		return false;
	}
	
	/**
	 * Equality and hash include the mutable items list and default marker, so adding an item
	 * changes the hash.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((defaultMarker == null) ? 0
						: defaultMarker.hashCode());
		result = prime * result
				+ ((items == null) ? 0 : items.hashCode());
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
		ItemizedOverlay other = (ItemizedOverlay) obj;
		if (defaultMarker == null) {
			if (other.defaultMarker != null)
				return false;
		} else if (!defaultMarker.equals(other.defaultMarker))
			return false;
		if (items == null) {
			if (other.items != null)
				return false;
		} else if (!items.equals(other.items))
			return false;
		return true;
	}
}
