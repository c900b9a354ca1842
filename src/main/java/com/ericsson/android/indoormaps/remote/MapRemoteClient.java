package com.ericsson.android.indoormaps.remote;

import android.content.Context;

import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapDescription;
import com.ericsson.indoormaps.model.StyleDescription;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * SKELETON, to be written (issue "Map server client").
 */
public class MapRemoteClient {
	public MapRemoteClient(String apiKey, Context context) { }
	public static void setServerUrl(String url) { }
	public List<MapDescription> getMapDescriptions(boolean shared) throws IOException { throw new IOException("todo"); }
	public MapDescription getMapDescription(int mapId) throws IOException { throw new IOException("todo"); }
	public List<MapDescription> getMapDescriptionsForBuilding(int buildingId) throws IOException { throw new IOException("todo"); }
	public List<BuildingDescription> getBuildingDescriptions(boolean shared) throws IOException { throw new IOException("todo"); }
	public BuildingDescription getBuildingDescription(int buildingId) throws IOException { throw new IOException("todo"); }
	public List<StyleDescription> getStyleDescriptions(boolean shared) throws IOException { throw new IOException("todo"); }
	public InputStream getMapData(int mapId) throws IOException { throw new IOException("todo"); }
	public InputStream getStyleSheet(int styleId) throws IOException { throw new IOException("todo"); }
	public InputStream getIcon(String url) throws IOException { throw new IOException("todo"); }
}
