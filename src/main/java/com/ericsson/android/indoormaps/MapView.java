package com.ericsson.android.indoormaps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.io.IOException;
import java.util.List;

/**
 * SKELETON, to be written (issue "MapView").
 */
public class MapView extends View {
	public MapView(Context context, String apiKey) { super(context); }
	public void loadMap(int mapId, int styleId) throws IOException { throw new IOException("todo"); }
	public List<Overlay> getOverlays() { throw new UnsupportedOperationException(); }
	public Projection getProjection() { throw new UnsupportedOperationException(); }
	public MapRenderer getRenderer() { throw new UnsupportedOperationException(); }
	public void setBuiltInZoomControls(boolean on) { }
	public float getMyLocationRadius() { throw new UnsupportedOperationException(); }
	public float getRecommendedIconScreenSize() { throw new UnsupportedOperationException(); }
	public static float[] scaleIconSize(float width, float height, float size) { throw new UnsupportedOperationException(); }
	public void drawItemText(Canvas canvas, float x, float y, int iconHeight, float size, String text) { }
}
