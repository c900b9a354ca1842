package com.ericsson.android.indoormaps;

import android.app.Activity;
import android.os.Bundle;

import com.ericsson.android.indoormaps.mapdata.BitmapCache;
import com.ericsson.android.indoormaps.database.MapDatabase;

/**
 * A baseclass for using the MapView.
 * It handles the required actions of a activity using a MapView.
 */
public abstract class IndoorMapActivity extends Activity {

	private MapView mapView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		// setMapView must have been called before the activity is destroyed, or these calls throw
		// NullPointerException. The renderer is released and the bitmap cache cleared before
		// super.onDestroy().
		this.getMapView().setBuiltInZoomControls(false);
		mapView.getRenderer().release();
		BitmapCache.getInstance().clear();

		MapDatabase.logMessage("IndoorMapActivity.onDestroy()");
		
		super.onDestroy();		
	}
	
	/**
	 * Set this activities mapview
	 * 
	 * @param mapView
	 *            The mapview.
	 */
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Retrieves this activities mapview. Note in order to use this method
	 * setMapView(MapView) must be set first
	 * 
	 * @return The mapview, or null if it is not set.
	 */
	public MapView getMapView() throws NullPointerException {
		return mapView;
	}
}
