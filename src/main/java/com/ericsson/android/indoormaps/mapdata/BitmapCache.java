package com.ericsson.android.indoormaps.mapdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.indoormaps.style.Style;

import java.util.HashMap;

/**
 * Single shared cache of decoded bitmaps, keyed by icon URL and also by style key, plus one
 * default bitmap.
 */
public final class BitmapCache {

	private static BitmapCache instance;
	private HashMap<String, Bitmap> bitmaps;
	private Bitmap defaultBitmap = null;

	private BitmapCache() {
		bitmaps = new HashMap<String, Bitmap>();
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}

		return instance;
	}

	public void clear() {
		// Replaces the map; the default bitmap is kept.
		bitmaps = new HashMap<String, Bitmap>();
	}

	/**
	 * @return the bitmap corresponding to the supplied url, or if null - the
	 *         bitmap corresponding to the key, or if null - the default bitmap
	 *         or if null then null is returned..
	 */
	public Bitmap getBitmap(final Style style, final Context context) {
		// Lookup order: the cached URL, the decoded file, the entry under the style key, then the
		// default bitmap. The style-key entry is tried only when the style has an icon_url tag,
		// and a null context skips the file.
		Bitmap bitmap = null;
		if (style != null) {
			final String url = style.getTags().get("icon_url");
			if (url != null) {
				// look for the bitmap corresponding to the url!

				bitmap = bitmaps.get(url);
				if (bitmap == null && context != null) {
					// then check if bitmap can get read from SD card, and add
					// it to the cache:
					final String iconPath = new IconPathResolver(context).getPath(url);
					bitmap = BitmapFactory.decodeFile(iconPath);
					if (bitmap != null) {
						// Only successful decodes are cached, so a missing file is decoded again
						// on every call.
						bitmaps.put(url, bitmap);
						MapDatabase.logMessage("IconData.getBitmap() read image from SD card! url: " + url);
					}
				}
				if (bitmap == null) {
					// the requested bitmap was not found, so instead check if
					// the default bitmap for the specific style is set
					bitmap = bitmaps.get(style.getKey());
				}
			}
		}
		if (bitmap == null) {
			// ok, the default bitmap will be returned, even though the default
			// bitmap might be null :)
			bitmap = defaultBitmap;
		}
		return bitmap;

	}

	public void putBitmap(final String url, final Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}

	public boolean containsBitmap(final String url) {
		return bitmaps.containsKey(url);

	}

	public void setDefaultBitmap(final Bitmap iconBitmap) {
		defaultBitmap = iconBitmap;
	}

	public Bitmap getDefaultBitmap() {
		return defaultBitmap;
	}
}
