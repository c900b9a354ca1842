package com.ericsson.android.indoormaps.remote;

import android.content.Context;

import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapDescription;
import com.ericsson.indoormaps.model.StyleDescription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Client of the map server: lists and describes maps, buildings and styles, and downloads map
 * documents, style sheets and icons over HTTP.
 * <p>
 * Requests are GETs on the server address set with {@link #setServerUrl(String)}, each with the
 * API key as the "key" query parameter: /maps, /buildings and /styles (with "shared"),
 * /maps/ID, /buildings/ID, /buildings/ID/maps, /maps/ID/data and /styles/ID/data.
 * Descriptions come back as "name=value" lines, one description after another, each ended by an
 * empty line. Every call throws IOException when the server is not set, cannot be reached or
 * answers with an error.
 */
public class MapRemoteClient {

	private static final int TIMEOUT_MS = 15000;

	private static volatile String serverUrl;

	private final String apiKey;

	/**
	 * @param apiKey
	 *            the key sent with every request.
	 * @param context
	 *            the app's context.
	 */
	public MapRemoteClient(String apiKey, Context context) {
		this.apiKey = apiKey == null ? "" : apiKey;
	}

	/**
	 * Sets the address of the map server for all clients, e.g. "http://127.0.0.1:8765".
	 */
	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * @return the maps the key may use; shared is passed on to the server.
	 */
	public List<MapDescription> getMapDescriptions(boolean shared) throws IOException {
		return maps(get("/maps?shared=" + shared));
	}

	/**
	 * @return the description of one map.
	 */
	public MapDescription getMapDescription(int mapId) throws IOException {
		return maps(get("/maps/" + mapId)).get(0);
	}

	/**
	 * @return the maps of one building.
	 */
	public List<MapDescription> getMapDescriptionsForBuilding(int buildingId) throws IOException {
		return maps(get("/buildings/" + buildingId + "/maps"));
	}

	/**
	 * @return the buildings the key may use; shared is passed on to the server.
	 */
	public List<BuildingDescription> getBuildingDescriptions(boolean shared) throws IOException {
		return buildings(get("/buildings?shared=" + shared));
	}

	/**
	 * @return the description of one building.
	 */
	public BuildingDescription getBuildingDescription(int buildingId) throws IOException {
		return buildings(get("/buildings/" + buildingId)).get(0);
	}

	/**
	 * @return the styles the key may use; shared is passed on to the server.
	 */
	public List<StyleDescription> getStyleDescriptions(boolean shared) throws IOException {
		List<StyleDescription> list = new ArrayList<StyleDescription>();
		for (Properties p : get("/styles?shared=" + shared)) {
			list.add(new StyleDescription(Integer.parseInt(p.getProperty("id")), p.getProperty("name"),
					Long.parseLong(p.getProperty("lastUpdated"))));
		}
		return list;
	}

	/**
	 * @return the map's data document (XML), to be closed by the caller.
	 */
	public InputStream getMapData(int mapId) throws IOException {
		return open("/maps/" + mapId + "/data");
	}

	/**
	 * @return the style sheet (XML), to be closed by the caller.
	 */
	public InputStream getStyleSheet(int styleId) throws IOException {
		return open("/styles/" + styleId + "/data");
	}

	/**
	 * @param url
	 *            the icon's URL; a relative one is taken on the server.
	 * @return the icon, to be closed by the caller.
	 */
	public InputStream getIcon(String url) throws IOException {
		return open(url);
	}

	private static List<MapDescription> maps(List<Properties> records) {
		List<MapDescription> list = new ArrayList<MapDescription>();
		for (Properties p : records) {
			list.add(new MapDescription(Integer.parseInt(p.getProperty("id")), p.getProperty("name"),
					Long.parseLong(p.getProperty("lastUpdated")), Integer.parseInt(p.getProperty("buildingId")),
					Integer.parseInt(p.getProperty("floorId")), Integer.parseInt(p.getProperty("styleId"))));
		}
		return list;
	}

	private static List<BuildingDescription> buildings(List<Properties> records) {
		List<BuildingDescription> list = new ArrayList<BuildingDescription>();
		for (Properties p : records) {
			list.add(new BuildingDescription(p.getProperty("name"), p.getProperty("description"),
					Integer.parseInt(p.getProperty("id")), Double.parseDouble(p.getProperty("lat")),
					Double.parseDouble(p.getProperty("lon"))));
		}
		return list;
	}

	/**
	 * Reads the descriptions the server answers: groups of "name=value" lines split by empty lines.
	 */
	private List<Properties> get(String path) throws IOException {
		List<Properties> records = new ArrayList<Properties>();
		BufferedReader in = new BufferedReader(new InputStreamReader(open(path), "UTF-8"));
		try {
			Properties record = new Properties();
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().length() > 0) {
					record.load(new StringReader(line));
				} else if (!record.isEmpty()) {
					records.add(record);
					record = new Properties();
				}
			}
			if (!record.isEmpty()) {
				records.add(record);
			}
		} finally {
			in.close();
		}
		return records;
	}

	/**
	 * Opens a GET of the path (or absolute URL) with the key added; a non-2xx answer throws.
	 */
	private InputStream open(String path) throws IOException {
		if (serverUrl == null) {
			throw new IOException("The map server address is not set");
		}
		URL url = new URL(new URL(serverUrl), path + (path.indexOf('?') < 0 ? "?" : "&") + "key="
				+ URLEncoder.encode(apiKey, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		int code = connection.getResponseCode();
		if (code / 100 != 2) {
			connection.disconnect();
			throw new IOException("The map server answered " + code + " to " + url.getPath());
		}
		return connection.getInputStream();
	}
}
