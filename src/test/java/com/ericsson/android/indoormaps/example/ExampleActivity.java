package com.ericsson.android.indoormaps.example;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;

import com.ericsson.android.indoormaps.IndoorMapActivity;
import com.ericsson.android.indoormaps.ItemizedOverlay;
import com.ericsson.android.indoormaps.MapManager;
import com.ericsson.android.indoormaps.MapView;
import com.ericsson.android.indoormaps.MyLocationOverlay;
import com.ericsson.android.indoormaps.OverlayItem;
import com.ericsson.indoormaps.model.Location;
import com.ericsson.indoormaps.model.Point;
import com.ericsson.indoormaps.model.RefPoint;

import java.io.IOException;

/**
 * An example app's activity: floor 1 of the map server's building in its style, with the zoom
 * controls, a marker whose tap it reports, and the user's location at a reference point.
 */
public class ExampleActivity extends IndoorMapActivity {

	static final String API_KEY = "example-key";
	static final int MAP_ID = 1;
	static final int STYLE_ID = 1;

	/** The marker, in map coordinates (metres). */
	static final Point MARKER = new Point(20, 6);

	volatile boolean mapLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MapView mapView = new MapView(this, API_KEY);
		setMapView(mapView);
		setContentView(mapView);
		mapView.setBuiltInZoomControls(true);

		ShapeDrawable marker = new ShapeDrawable(new OvalShape());
		marker.getPaint().setColor(0xFFE0402A);
		marker.setIntrinsicWidth(32);
		marker.setIntrinsicHeight(32);
		ItemizedOverlay markers = new ItemizedOverlay() {
			@Override
			public boolean singleTap(OverlayItem item) {
				System.out.println("Tapped the marker: " + item.getText());
				return true;
			}
		};
		markers.setDefaultMarker(marker);
		markers.addItem(new OverlayItem(MARKER, null, "Meet here"));
		mapView.getOverlays().add(markers);

		// Loading downloads the map the first time, so it runs off the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					mapView.loadMap(MAP_ID, STYLE_ID);
				} catch (IOException e) {
					System.out.println("Could not load the map: " + e.getMessage());
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMyLocation(mapView);
					}
				});
			}
		}.start();
	}

	private void showMyLocation(MapView mapView) {
		RefPoint ref = MapManager.getReferencePoints(this, MAP_ID).iterator().next();
		MyLocationOverlay myLocation = new MyLocationOverlay();
		myLocation.setLocation(new Location(ref.getCenter(), 1, 1));
		myLocation.setShowAccuracy(true);
		myLocation.setAccuracy(4);
		mapView.getOverlays().add(myLocation);
		mapView.invalidate();
		mapLoaded = true;
	}
}
