package com.ericsson.android.indoormaps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.ericsson.android.indoormaps.gesture.TouchHandler;
import com.ericsson.android.indoormaps.mapdata.MapData;
import com.ericsson.android.indoormaps.mapdata.MapLoader;
import com.ericsson.indoormaps.model.Bounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A view showing one map of a building, with overlays drawn over it. Drag pans, fling keeps
 * panning, pinch and double tap zoom; a single tap goes to the topmost overlay item hit.
 * The pan is the translation of the projection's matrix, the zoom the projection's scale.
 */
public class MapView extends FrameLayout {

	/**
	 * Zoom limits, relative to the scale that fits the map into the view.
	 */
	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 16f;
	/**
	 * Milliseconds between fling steps, the part of the speed each step keeps, and the speed
	 * (pixels a second) under which a fling stops.
	 */
	private static final int FLING_STEP = 16;
	private static final float FLING_FRICTION = 0.9f;
	private static final float FLING_STOP = 20f;

	private final String apiKey;
	private final Matrix matrix = new Matrix();
	private final Projection projection = new Projection(matrix);
	private final MapRenderer renderer = new MapRenderer(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final TouchHandler touchHandler;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	private ZoomControls zoomControls;
	private float fitScale = 1f;
	private volatile boolean fitPending;
	private float focusX;
	private float focusY;
	private float flingX;
	private float flingY;

	private final Runnable fling = new Runnable() {
		@Override
		public void run() {
			pan(flingX * FLING_STEP / 1000f, flingY * FLING_STEP / 1000f);
			flingX *= FLING_FRICTION;
			flingY *= FLING_FRICTION;
			if (Math.abs(flingX) + Math.abs(flingY) > FLING_STOP) {
				postDelayed(this, FLING_STEP);
			}
		}
	};

	private final TouchHandler.MapGestureListener gestureListener = new TouchHandler.MapGestureListener() {
		@Override
		public boolean onZoom(float zoom) {
			zoom(zoom, focusX, focusY);
			return true;
		}

		@Override
		public boolean onFling(float velocityX, float velocityY) {
			flingX = velocityX;
			flingY = velocityY;
			removeCallbacks(fling);
			post(fling);
			return true;
		}

		@Override
		public boolean onScroll(float distanceX, float distanceY) {
			pan(-distanceX, -distanceY);
			return true;
		}

		@Override
		public boolean onTouchDown() {
			removeCallbacks(fling);
			return true;
		}

		@Override
		public boolean onSingleTap(MotionEvent e) {
			// Item bounds are in the frame overlays are drawn in: the screen less the translation.
			final float x = e.getX() - projection.getScreenX(0);
			final float y = e.getY() - projection.getScreenY(0);
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i) instanceof ItemizedOverlay) {
					final ItemizedOverlay overlay = (ItemizedOverlay) overlays.get(i);
					final List<OverlayItem> items = overlay.getItems();
					for (int j = items.size() - 1; j >= 0; j--) {
						if (overlay.hitTest(x, y, items.get(j))) {
							return overlay.singleTap(items.get(j));
						}
					}
				}
			}
			return false;
		}
	};

	/**
	 * @param context
	 *            the context of the view.
	 * @param apiKey
	 *            the key maps and styles are loaded with.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		this.apiKey = apiKey;
		setWillNotDraw(false);
		density = context.getResources().getDisplayMetrics().density;
		haloPaint.setTextAlign(Paint.Align.CENTER);
		haloPaint.setStyle(Paint.Style.STROKE);
		haloPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF202020);
		touchHandler = TouchHandler.create(context, gestureListener);
		touchHandler.setDoubleTapListener(new TouchHandler.DoubleTapListener() {
			@Override
			public boolean handleDoubleTap(MotionEvent event) {
				zoom(2f, event.getX(), event.getY());
				return true;
			}
		});
	}

	/**
	 * Loads a map and a style (from the cache, else from the server), fits the map into the view
	 * and redraws. Call it off the UI thread.
	 */
	public void loadMap(int mapId, int styleId) throws IOException {
		final MapData data = MapLoader.loadMap(getContext(), apiKey, mapId);
		data.updateStyles(MapLoader.loadStyle(getContext(), apiKey, styleId));
		projection.setRefPoints(data.getRefPoints());
		renderer.setMapData(data);
		if (getWidth() > 0 && getHeight() > 0) {
			fitMap();
		} else {
			fitPending = true;
		}
		postInvalidate();
	}

	/**
	 * Centres the map's bounds in the view at the largest scale that shows them whole, with a
	 * small margin.
	 */
	private void fitMap() {
		final Bounds bounds = renderer.getMapData().getBounds();
		fitScale = 0.95f * Math.min(getWidth() / bounds.getWidth(), getHeight() / bounds.getHeight());
		projection.setScale(fitScale);
		matrix.setTranslate(getWidth() / 2f - bounds.getCenterX() * fitScale, getHeight() / 2f - bounds.getCenterY() * fitScale);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (fitPending && w > 0 && h > 0) {
			fitPending = false;
			fitMap();
		}
	}

	private void pan(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		invalidate();
	}

	/**
	 * Zooms by the factor, kept within the limits, so the point (x, y) on the screen stays put.
	 */
	private void zoom(float factor, float x, float y) {
		final float scale = projection.getCanvasCoord(1);
		final float newScale = Math.max(fitScale * MIN_ZOOM, Math.min(fitScale * MAX_ZOOM, scale * factor));
		final float f = newScale / scale;
		matrix.setTranslate(x - (x - projection.getScreenX(0)) * f, y - (y - projection.getScreenY(0)) * f);
		projection.setScale(newScale);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		renderer.draw(canvas);
		canvas.save();
		canvas.translate(projection.getScreenX(0), projection.getScreenY(0));
		for (Overlay overlay : overlays) {
			if (overlay.isVisible()) {
				overlay.draw(canvas, this);
			}
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getPointerCount() > 1) {
			focusX = (event.getX(0) + event.getX(1)) / 2;
			focusY = (event.getY(0) + event.getY(1)) / 2;
		}
		for (Overlay overlay : overlays) {
			overlay.onTouchEvent(event, this);
		}
		return touchHandler.handleTouch(event);
	}

	/**
	 * @return the overlays drawn over the map, in drawing order, which also get its touches.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public MapRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Shows zoom in and out buttons at the bottom of the view, which zoom about its centre, or
	 * removes them.
	 */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(v -> zoom(2f, getWidth() / 2f, getHeight() / 2f));
			zoomControls.setOnZoomOutClickListener(v -> zoom(0.5f, getWidth() / 2f, getHeight() / 2f));
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	/**
	 * @return the radius of the my-location dot in pixels.
	 */
	public float getMyLocationRadius() {
		return 6 * density;
	}

	/**
	 * @return the size in pixels of the longer side of icons on the map.
	 */
	public float getRecommendedIconScreenSize() {
		return 32 * density;
	}

	/**
	 * @return {width, height} of an icon scaled to keep its aspect with its longer side at size.
	 */
	public static float[] scaleIconSize(float width, float height, float size) {
		if (width >= height) {
			return new float[] { size, height * size / width };
		}
		return new float[] { width * size / height, size };
	}

	/**
	 * Writes dark text on a light halo, centred under an icon of the given height centred at
	 * (x, y). Null text draws nothing.
	 */
	public void drawItemText(Canvas canvas, float x, float y, int iconHeight, float size, String text) {
		if (text == null) {
			return;
		}
		textPaint.setTextSize(size * 0.4f);
		haloPaint.setTextSize(size * 0.4f);
		haloPaint.setStrokeWidth(size * 0.1f);
		final float baseline = y + iconHeight / 2f + size * 0.4f;
		canvas.drawText(text, x, baseline, haloPaint);
		canvas.drawText(text, x, baseline, textPaint);
	}
}
