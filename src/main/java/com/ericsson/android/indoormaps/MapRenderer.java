package com.ericsson.android.indoormaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ericsson.android.indoormaps.icons.DefaultPoiLoader;
import com.ericsson.android.indoormaps.mapdata.BitmapCache;
import com.ericsson.android.indoormaps.mapdata.MapData;
import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.POI;
import com.ericsson.indoormaps.model.Way;
import com.ericsson.indoormaps.style.Style;

import java.util.Collection;
import java.util.List;

/**
 * Draws the loaded map of a MapView: background, buildings, areas, rooms, then POI icons and names.
 */
public class MapRenderer {

	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Path path = new Path();
	private final RectF iconRect = new RectF();

	/**
	 * Redraws the view when the default POI icon has been loaded.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mapView.invalidate();
		}
	};

	/**
	 * Empty until a map is loaded, so its colours are 0 until then.
	 */
	private volatile MapData mapData = new MapData();

	MapRenderer(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Sets the map to draw, its styles already updated, and starts loading the default POI icon
	 * if the bitmap cache has none yet.
	 */
	void setMapData(MapData data) {
		mapData = data;
		if (BitmapCache.getInstance().getDefaultBitmap() == null) {
			new Thread(new DefaultPoiLoader(handler, BitmapCache.getInstance())).start();
		}
	}

	MapData getMapData() {
		return mapData;
	}

	/**
	 * Draws the map; the canvas must be in screen coordinates.
	 */
	void draw(Canvas canvas) {
		final MapData data = mapData;
		final Projection projection = mapView.getProjection();
		final float scale = projection.getCanvasCoord(1);

		canvas.drawColor(data.getBackgroundColor());

		canvas.save();
		canvas.translate(projection.getScreenX(0), projection.getScreenY(0));
		canvas.save();
		canvas.scale(scale, scale);
		drawWays(canvas, data.getWayList(), scale);
		for (List<Way> ways : data.getAreaWays().values()) {
			drawWays(canvas, ways, scale);
		}
		for (List<Way> ways : data.getRoomWays().values()) {
			drawWays(canvas, ways, scale);
		}
		canvas.restore();

		// Icons and names keep their screen size, so they are placed in the translated frame only.
		final float size = mapView.getRecommendedIconScreenSize();
		for (List<POI> pois : data.getPoisByType().values()) {
			for (POI poi : pois) {
				final float x = projection.getCanvasCoord(poi.getNode().getX());
				final float y = projection.getCanvasCoord(poi.getNode().getY());
				final Bitmap icon = BitmapCache.getInstance().getBitmap(poi.getStyle(), mapView.getContext());
				int iconHeight = 0;
				if (icon != null) {
					final float[] dimensions = MapView.scaleIconSize(icon.getWidth(), icon.getHeight(), size);
					iconHeight = (int) dimensions[1];
					iconRect.set(x - dimensions[0] / 2, y - dimensions[1] / 2, x + dimensions[0] / 2, y + dimensions[1] / 2);
					canvas.drawBitmap(icon, null, iconRect, iconPaint);
				}
				mapView.drawItemText(canvas, x, y, iconHeight, size, poi.getTags().get("name"));
			}
		}
		canvas.restore();
	}

	/**
	 * Fills and outlines each way in its style's colours; the line width stays in pixels whatever
	 * the scale.
	 */
	private void drawWays(Canvas canvas, Collection<Way> ways, float scale) {
		for (Way way : ways) {
			final List<Node> nodes = way.getNodes();
			path.reset();
			path.moveTo(nodes.get(0).getX(), nodes.get(0).getY());
			for (int i = 1; i < nodes.size(); i++) {
				path.lineTo(nodes.get(i).getX(), nodes.get(i).getY());
			}
			final Style style = way.getStyle();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(style.getFillColor());
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(style.getLineColor());
			paint.setStrokeWidth(style.getLineWidth() / scale);
			canvas.drawPath(path, paint);
		}
	}

	/**
	 * @return the fill colour of the my-location dot, from the map's style.
	 */
	public int getMyLocationColor() {
		return mapData.getMyLocationFill();
	}

	/**
	 * @return the outline colour of the my-location dot, from the map's style.
	 */
	public int getMyLocationBgColor() {
		return mapData.getMyLocationLine();
	}

	/**
	 * Drops the map and any pending redraw.
	 */
	public void release() {
		handler.removeCallbacksAndMessages(null);
		mapData = new MapData();
	}
}
