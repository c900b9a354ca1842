package com.ericsson.android.indoormaps.icons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.ericsson.android.indoormaps.mapdata.BitmapCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Runnable task for loading the fallback default POI icon.
 * 
 */
public final class DefaultPoiLoader implements Runnable {
	/**
	 * Handler for sending a callback message when the bitmap has been loaded.
	 */
	private final Handler handler;
	/**
	 * The image cache where the icons will be stored.
	 */
	private final BitmapCache cache;
	
	private final int priority;
	
	/**
	 * Constructor.
	 */
	public DefaultPoiLoader(final Handler handler, final BitmapCache cache) {
		this.handler = handler;
		this.priority = 1;
		this.cache = cache;
	}
	
	/**
	 * Main method that starts to run the task.
	 */
	@Override
	public void run() {		
		// load image    	    		
		Bitmap bitmap = null;
		try (InputStream in = this.getClass().getResourceAsStream("poi_default.png")) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// only closing the stream failed; the bitmap is already decoded
		}
		
		// store the image
		synchronized (cache) {
			// The bitmap is stored under "default" and also set as the cache's fallback, both
			// under the cache lock, so code that locks the cache sees both updates or neither.
			cache.putBitmap("default", bitmap);
			cache.setDefaultBitmap(bitmap);			
		}
		
		// notify the handler
		handler.sendEmptyMessage(1);
	}
}
