package com.ericsson.android.indoormaps;

/**
 * SKELETON, to be written (issue "MapView").
 */
public class MapRenderer {
	public int getMyLocationColor() { throw new UnsupportedOperationException(); }
	public int getMyLocationBgColor() { throw new UnsupportedOperationException(); }
	public void release() { }
}
