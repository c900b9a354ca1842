package com.ericsson.android.indoormaps.mapdata;

import android.content.Context;

import java.io.IOException;

/**
 * SKELETON, to be written (issue "Loading maps and styles").
 */
public final class MapLoader {
	public static MapData loadMap(Context context, String apiKey, int mapId) throws IOException { throw new IOException("todo"); }
	public static StyleSheet loadStyle(Context context, String apiKey, int styleId) throws IOException { throw new IOException("todo"); }
}
