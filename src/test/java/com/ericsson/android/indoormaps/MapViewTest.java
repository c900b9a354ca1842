/*
 * Exercises MapView under Robolectric's native graphics. Each test starts from an emptied
 * MapManager cache, loads map 1 with style 1 from the class rule's server and lays the view out at
 * 400 by 400 pixels. It then either draws the view into a bitmap or feeds it touch events. Pixel
 * checks go through the view's Projection, which turns map coordinates into screen pixels, so they
 * hold whatever scale the view fits. A Projection read before a gesture is expected to show the
 * new scale and offset afterwards.
 */
package com.ericsson.android.indoormaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ericsson.android.indoormaps.mapdata.BitmapCache;
import com.ericsson.android.indoormaps.remote.MapRemoteClient;
import com.ericsson.indoormaps.model.GeoPoint;
import com.ericsson.indoormaps.model.Location;
import com.ericsson.indoormaps.model.Point;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map view with map 1 and style 1 from the map server's stand-in, laid out at 400 x 400 and
 * drawn into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewTest {

	private static final String KEY = "test-key";
	private static final int SIZE = 400;
	/**
	 * These are opaque ARGB ints: the expected background fill and the expected office room fill
	 * of style 1.
	 */
	private static final int BACKGROUND = 0xFFF4F1EA;
	private static final int OFFICE = 0xFFCFE3F7;

	@ClassRule
	public static final StubServer server = new StubServer();

	private Context context;
	private MapView view;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Emptying the cache makes each test fetch from the server, so the cached drawing at the
		// end of the first test can only use data stored during that test.
		MapManager.clearCache(context);
		// An earlier test may have pointed the global URL elsewhere, so it is set again before
		// every load.
		MapRemoteClient.setServerUrl(server.url);
		view = load(1);
	}

	private MapView load(int mapId) throws Exception {
		MapView mapView = new MapView(context, KEY);
		mapView.loadMap(mapId, 1);
		// Exact 400-pixel measure specs followed by layout give the view its size without
		// attaching it to a window.
		mapView.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
		mapView.layout(0, 0, SIZE, SIZE);
		return mapView;
	}

	private Bitmap draw(MapView mapView, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		mapView.draw(new Canvas(bitmap));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// Files.write needs the target directory to exist. No assertion reads the PNG, which is
		// only a side output.
		Files.write(Paths.get("target", name + ".png"), png.toByteArray());
		return bitmap;
	}

	/**
	 * The pixel where the map point (x, y) is drawn.
	 */
	private int pixel(Bitmap bitmap, float x, float y) {
		return pixel(view, bitmap, x, y);
	}

	private static int pixel(MapView mapView, Bitmap bitmap, float x, float y) {
		Projection projection = mapView.getProjection();
		// The float screen coordinates are truncated to whole pixels, so a point close to a
		// shape's edge can land in the neighbouring pixel.
		return bitmap.getPixel((int) projection.getScreenX(x), (int) projection.getScreenY(y));
	}

	private void touch(int action, long downTime, long eventTime, float x, float y) {
		// Sends a single-pointer event with meta state 0. The shared down time ties each move or
		// up to its down.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, y, 0));
	}

	@Test
	public void drawsRoomsAreasAndPoisInTheStyleColoursAlsoFromTheCache() throws Exception {
		Bitmap bitmap = draw(view, "map1");
		// A pixel near the screen's corner is expected to show the style's background colour.
		assertEquals(BACKGROUND, bitmap.getPixel(2, 2));
		assertEquals(0xFFFFFFFF, pixel(bitmap, 22, 27));
		assertEquals(OFFICE, pixel(bitmap, 6, 6));
		assertEquals(0xFFF7E0B5, pixel(bitmap, 19, 6));
		assertEquals(0xFFD9EFD3, pixel(bitmap, 6, 27));
		// The printer's icon covers its point.
		assertNotEquals(0xFFE6E6E6, pixel(bitmap, 16, 13));
		// Ruling out white as well as grey shows that something was drawn over the printer's
		// point.
		assertNotEquals(0xFFFFFFFF, pixel(bitmap, 16, 13));

		// Map 2's restroom has no icon of its own: it gets the default one, loaded on a worker thread.
		MapView floor2 = load(2);
		// Polls up to 200 times, 50 ms apart, which is about 10 seconds, until a worker thread has
		// loaded the default bitmap.
		for (int i = 0; i < 200 && BitmapCache.getInstance().getDefaultBitmap() == null; i++) {
			Thread.sleep(50);
		}
		// Runs whatever the worker posted to the main thread, so the icon is in place before map 2
		// is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(0xFFFFFFFF, pixel(floor2, draw(floor2, "map2"), 36, 24));

		// With the server out of reach the map and style come from the cache.
		MapRemoteClient.setServerUrl("http://127.0.0.1:1");
		bitmap = draw(load(1), "map1-cached");
		assertEquals(BACKGROUND, bitmap.getPixel(2, 2));
		assertEquals(OFFICE, pixel(bitmap, 6, 6));
	}

	@Test
	public void dragDoubleTapAndZoomControlsMoveAndZoom() throws Exception {
		Projection projection = view.getProjection();
		float x0 = projection.getScreenX(0);
		float y0 = projection.getScreenY(0);
		// The pixel length of one map unit, used here as the current scale.
		float scale = projection.getCanvasCoord(1);

		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 200, 200);
		// Moving the finger by (60, 30) pixels must shift the map origin on screen by the same
		// amount, even before the finger lifts.
		touch(MotionEvent.ACTION_MOVE, t, t + 50, 260, 230);
		assertEquals(x0 + 60, projection.getScreenX(0), 0.01);
		assertEquals(y0 + 30, projection.getScreenY(0), 0.01);
		touch(MotionEvent.ACTION_UP, t, t + 60, 260, 230);
		// Idling for a second lets any timers left from the drag fire before the double tap
		// begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));


		// A double tap doubles the scale and keeps the map point under the finger.
		float mapX = projection.getMapX(100);
		float mapY = projection.getMapY(120);
		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 100, 120);
		touch(MotionEvent.ACTION_UP, t, t + 50, 100, 120);
		// The second down comes 150 ms after the first at the same spot, inside Android's default
		// double-tap window.
		touch(MotionEvent.ACTION_DOWN, t + 150, t + 150, 100, 120);
		touch(MotionEvent.ACTION_UP, t + 150, t + 200, 100, 120);
		// Example: if the fitted scale is 10 pixels per unit, the double tap makes it 20, and the
		// map point under (100, 120) stays under it.
		assertEquals(2 * scale, projection.getCanvasCoord(1), 0.001);
		assertEquals(mapX, projection.getMapX(100), 0.01);
		assertEquals(mapY, projection.getMapY(120), 0.01);

		// The zoom controls zoom about the centre, out no further than half the fitting scale.
		view.setBuiltInZoomControls(true);
		View zoomOut = view.findViewById(context.getResources().getIdentifier("zoomOut", "id", "android"));
		float centreX = projection.getMapX(SIZE / 2);
		// After the double tap the scale is 2 × scale. One zoom out brings it back to scale while
		// keeping the map point at the view's centre.
		zoomOut.performClick();
		assertEquals(scale, projection.getCanvasCoord(1), 0.001);
		assertEquals(centreX, projection.getMapX(SIZE / 2), 0.01);
		zoomOut.performClick();
		// Two more clicks would reach scale / 4 if unbounded. The assertion expects scale / 2, so
		// the second click reaches the bound and the third leaves the scale there.
		zoomOut.performClick();
		assertEquals(scale / 2, projection.getCanvasCoord(1), 0.001);
		// Zoom in doubles scale / 2 back to the fitted scale.
		view.findViewById(context.getResources().getIdentifier("zoomIn", "id", "android")).performClick();
		assertEquals(scale, projection.getCanvasCoord(1), 0.001);
	}

	@Test
	public void pinchZoomsAboutTheMidpointOfTheFingers() {
		Projection projection = view.getProjection();
		float scale = projection.getCanvasCoord(1);
		float mapX = projection.getMapX(200);
		float mapY = projection.getMapY(200);
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 100, 200);
		// Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The fingers start 200 pixels apart, 100 on each side of x = 200. Five moves spread them
		// to 300 apart, a ratio of 1.5, while their midpoint stays at (200, 200).
		pinch(MotionEvent.ACTION_POINTER_DOWN | second, t, t + 10, 100);
		for (int i = 1; i <= 5; i++) {
			pinch(MotionEvent.ACTION_MOVE, t, t + 10 + 20 * i, 100 + 10 * i);
		}
		pinch(MotionEvent.ACTION_POINTER_UP | second, t, t + 130, 150);
		// The detector starts past its slop, so the zoom is less than the fingers' 1.5.
		assertTrue(projection.getCanvasCoord(1) > 1.2f * scale);
		// The midpoint (200, 200) must show the same map point before and after the pinch.
		assertEquals(mapX, projection.getMapX(200), 0.01);
		assertEquals(mapY, projection.getMapY(200), 0.01);
	}

	/**
	 * Two fingers on a horizontal line, spread apart about (200, 200).
	 */
	private void pinch(int action, long downTime, long eventTime, float spread) {
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 200 - spread;
		coords[1].x = 200 + spread;
		coords[0].y = coords[1].y = 200;
		// The trailing arguments are meta state 0, x and y precision 1, and 0 for device, edge
		// flags, source and flags.
		view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, 2, new int[] { 0, 1 }, coords, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void flingKeepsPanningSlowerAndSlower() throws Exception {
		// The fling's steps are posted on the view, which runs them once it is in a window.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
		// Idles the main looper so the content view is attached before the gesture starts.
		shadowOf(Looper.getMainLooper()).idle();
		Projection projection = view.getProjection();
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, t, 100, 300);
		touch(MotionEvent.ACTION_MOVE, t, t + 10, 150, 300);
		// Moves of 50 pixels every 10 ms give a release speed of about 5 pixels per millisecond to
		// the right.
		touch(MotionEvent.ACTION_UP, t, t + 20, 200, 300);
		float released = projection.getScreenX(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// first is the pan during the 100 ms after release, and second is the pan during the next
		// 100 ms. Having first > second > 0 shows a fling that is slowing but still moving.
		float first = projection.getScreenX(0) - released;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float second = projection.getScreenX(0) - released - first;
		assertTrue(first > second && second > 0);
		// It stops: a new touch finds the map still.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		float stopped = projection.getScreenX(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(stopped, projection.getScreenX(0), 0.0);
	}

	@Test
	public void itemizedOverlayDrawsMarkersAndPassesTapsToTheItemHit() throws Exception {
		final List<OverlayItem> tapped = new ArrayList<OverlayItem>();
		ItemizedOverlay overlay = new ItemizedOverlay() {
			@Override
			public boolean singleTap(OverlayItem item) {
				tapped.add(item);
				return true;
			}
		};
		// The item built with a null marker uses this default, so plain is drawn red and own is
		// drawn green.
		overlay.setDefaultMarker(marker(Color.RED));
		OverlayItem plain = new OverlayItem(new Point(6, 6), null, "Meet here");
		OverlayItem own = new OverlayItem(new Point(34, 6), marker(Color.GREEN), null);
		overlay.addItem(plain);
		overlay.addItem(own);
		view.getOverlays().add(overlay);

		Bitmap bitmap = draw(view, "markers");
		// Each 12 × 12 pixel marker is expected to cover the pixel at its item's point.
		assertEquals(Color.RED, pixel(bitmap, 6, 6));
		assertEquals(Color.GREEN, pixel(bitmap, 34, 6));

		Projection projection = view.getProjection();
		float x = projection.getScreenX(6);
		float y = projection.getScreenY(6);
		// The first tap is on plain's pixel. The second, 40 pixels to its right, must hit neither
		// item, so tapped ends with plain alone.
		for (float dx : new float[] { 0, 40 }) {
			long t = SystemClock.uptimeMillis();
			touch(MotionEvent.ACTION_DOWN, t, t, x + dx, y);
			touch(MotionEvent.ACTION_UP, t, t + 50, x + dx, y);
			// Idling a second after each tap lets the single-tap confirmation fire, so the two
			// taps are not read as a double tap.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertEquals(1, tapped.size());
		assertSame(plain, tapped.get(0));

		// A hidden overlay is not drawn.
		overlay.setVisible(false);
		// With the overlay hidden, the pixel shows the office fill again.
		assertEquals(OFFICE, pixel(draw(view, "markers-hidden"), 6, 6));
	}

	private Drawable marker(int color) {
		Bitmap bitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	@Test
	public void myLocationOverlayDrawsTheDotAndTheAccuracyCircle() throws Exception {
		MyLocationOverlay overlay = new MyLocationOverlay();
		overlay.setLocation(new Location(new Point(6, 6), 1, 1));
		overlay.setShowAccuracy(true);
		// With accuracy 4, the test expects (6, 8), 2 units from the dot, to lie inside the circle
		// and (6, 11), 5 units away, to lie outside it.
		overlay.setAccuracy(4);
		view.getOverlays().add(overlay);

		Bitmap bitmap = draw(view, "mylocation");
		// Style 1: mylocation_fill #552A7FFF; the circle is that colour at alpha 30.
		int circle = blend(0x2A7FFF, 30, OFFICE);
		// The dot is expected to be the fill's own alpha 0x55 blended over the circle, which
		// itself lies over the office fill.
		assertColor(blend(0x2A7FFF, 0x55, circle), pixel(bitmap, 6, 6));
		assertColor(circle, pixel(bitmap, 6, 8));
		assertColor(OFFICE, pixel(bitmap, 6, 11));
	}

	private static int blend(int rgb, int alpha, int below) {
		int result = 0xFF000000;
		for (int shift = 0; shift < 24; shift += 8) {
			// rgb >> shift & 0xFF picks one channel: blue at shift 0, green at 8, red at 16.
			// Example: 0xFF at alpha 30 over 0x00 gives 255 × 30 / 255 = 30, and the result is
			// always opaque.
			int value = ((rgb >> shift & 0xFF) * alpha + (below >> shift & 0xFF) * (255 - alpha)) / 255;
			result |= value << shift;
		}
		return result;
	}

	private static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			// Allows a difference of 3 in each of the four channels, which absorbs rounding
			// differences between blend and the renderer.
			assertEquals(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
					expected >> shift & 0xFF, actual >> shift & 0xFF, 3);
		}
	}

	@Test
	public void projectionTurnsMapPointsIntoLatitudeAndLongitudeAndBack() throws Exception {
		Projection projection = view.getProjection();
		GeoPoint corner = projection.getGeoPoint(new Location(new Point(40, 30), 1, 1));
		// Map point (40, 30) must land within a calculateDistance of 1 of the given latitude and
		// longitude.
		assertTrue(GeoPoint.calculateDistance(corner, new GeoPoint(55.699731, 13.190638)) < 1);

		// Each point goes to latitude and longitude and back, and must return within 1 map unit in
		// both x and y.
		for (Point point : new Point[] { new Point(1, 2), new Point(35, 25) }) {
			GeoPoint geo = projection.getGeoPoint(new Location(point, 1, 1));
			Location back = projection.getLocation(geo);
			assertNotNull(back);
			assertEquals(point.getX(), back.getPoint().getX(), 1);
			assertEquals(point.getY(), back.getPoint().getY(), 1);
		}
	}
}
