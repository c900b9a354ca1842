/*
 * Holds a map point, an optional icon and a text label that ItemizedOverlay draws and hit-tests.
 * draw projects the point to canvas coordinates, scales the given icon through MapView, centres it
 * on the point and records the resulting rectangle in bounds, then has MapView draw the text.
 * hitTest relies on those bounds, so an item can only be hit after it has been drawn with an icon
 * or given bounds through setBounds.
 */
package com.ericsson.android.indoormaps;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ericsson.indoormaps.model.Point;

/**
 * The smallest unit of data for a itemized overlay.
 */
public class OverlayItem {
	private String text;
	private final Point point;
	private Drawable icon;
	/**
	 * Screen rectangle from the last draw with an icon, or from setBounds; null until then.
	 */
	private Rect bounds;
	
	public OverlayItem(Point p, Drawable icon, String text) {
		this.point = p;
		this.icon = icon;
		this.text = text;
	}
	
	public Drawable getIcon() {
		return icon;
	}
	
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public Point getPoint() {
		return point;
	}
	
	/**
	 * The icon argument is used instead of the field; ItemizedOverlay passes the item's own icon
	 * or its default marker.
	 */
	public void draw(Canvas canvas, MapView mapView, Drawable icon) {
		float x = mapView.getProjection().getCanvasCoord(point.getX());
		float y = mapView.getProjection().getCanvasCoord(point.getY());
		float size = mapView.getRecommendedIconScreenSize();

		// Stays 0 when no icon is drawn, so the text is placed from the point alone.
		int iconHeight = 0;

		if (icon != null) {
			float[] dimensions = MapView.scaleIconSize(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), size);
			float width = dimensions[0];
			float height = dimensions[1];
			iconHeight = (int) height;

			/* subtract half of width and height to place marker centered and not in left top corner */
			int left = (int) (x - width / 2);
			// For example x=100, y=50, width 20, height 30 gives left 90, top 35, right 110,
			// bottom 65.
			int top  = (int) (y - height / 2);
			int right = (int) (left + width);
			int bottom = (int) (top + height);			
			// A Drawable paints into its own bounds, so these must be set before icon.draw.
			icon.setBounds(left, top, right, bottom);
			
			this.bounds = new Rect(left, top, right, bottom);
			
			icon.draw(canvas);
		}

		mapView.drawItemText(canvas, x, y, iconHeight, size, text);
	}
	
	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}
	
	public Rect getBounds() {
		return bounds;
	}
	
	/**
	 * Includes bounds, so the hash changes after each draw that has an icon.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((bounds == null) ? 0 : bounds.hashCode());
		result = prime * result
				+ ((icon == null) ? 0 : icon.hashCode());
		result = prime * result
				+ ((point == null) ? 0 : point.hashCode());
		result = prime * result + ((text == null) ? 0 : text.hashCode());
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
		OverlayItem other = (OverlayItem) obj;
		if (bounds == null) {
			if (other.bounds != null)
				return false;
		} else if (!bounds.equals(other.bounds))
			return false;
		if (icon == null) {
			if (other.icon != null)
				return false;
		} else if (!icon.equals(other.icon))
			return false;
		if (point == null) {
			if (other.point != null)
				return false;
		} else if (!point.equals(other.point))
			return false;
		if (text == null) {
			if (other.text != null)
				return false;
		} else if (!text.equals(other.text))
			return false;
		return true;
	}

	
}
