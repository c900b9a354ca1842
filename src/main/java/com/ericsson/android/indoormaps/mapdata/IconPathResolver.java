package com.ericsson.android.indoormaps.mapdata;

import android.content.Context;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Tells where an icon downloaded from a URL is kept: a file in the app's own storage, named after
 * the URL.
 */
public final class IconPathResolver {

	private final File dir;

	public IconPathResolver(final Context context) {
		dir = new File(context.getFilesDir(), "icons");
	}

	/**
	 * @return the path of the local file for the icon at the given URL.
	 */
	public String getPath(final String url) {
		try {
			return new File(dir, URLEncoder.encode(url, "UTF-8")).getPath();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
