/*
 * Builds a small subclass of IndoorMapActivity with Robolectric and checks what destroying it
 * undoes: the map view's zoom controls and the shared bitmap cache. The subclass must hand its
 * view to setMapView so that the test can read it back through getMapView.
 */
package com.ericsson.android.indoormaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.ericsson.android.indoormaps.mapdata.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * An app's activity built on IndoorMapActivity, through its life cycle.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapActivityTest {

	/**
	 * Shows a map view with its zoom controls, as an app would.
	 */
	public static class MapActivity extends IndoorMapActivity {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			MapView mapView = new MapView(this, "test-key");
			// The test expects this to leave the map view with one child, which must be gone after
			// destroy.
			mapView.setBuiltInZoomControls(true);
			setMapView(mapView);
			setContentView(mapView);
		}
	}

	@Test
	public void destroyRemovesTheZoomControlsAndClearsTheBitmapCache() {
		// setup() drives the activity through create, start and resume, so onCreate has already
		// set the map view when it is read on the next line.
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
		MapView mapView = controller.get().getMapView();
		assertEquals(1, mapView.getChildCount());
		// The bitmap is put into the singleton cache only after setup, so the final assertion
		// shows that destroy emptied the cache.
		BitmapCache.getInstance().putBitmap("/icons/test.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

		controller.destroy();
		assertEquals(0, mapView.getChildCount());
		assertFalse(BitmapCache.getInstance().containsBitmap("/icons/test.png"));
	}
}
