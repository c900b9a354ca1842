package com.ericsson.android.indoormaps.mapdata;

import android.content.Context;

import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.android.indoormaps.parsers.MapDataHandler;
import com.ericsson.android.indoormaps.parsers.StyleHandler;
import com.ericsson.android.indoormaps.remote.MapRemoteClient;
import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapDescription;
import com.ericsson.indoormaps.model.StyleDescription;
import com.ericsson.indoormaps.style.Style;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Loads maps and style sheets: downloads them into the cache when they are missing there or the
 * server has a newer version, then reads them back from the cache. When the server cannot be
 * reached, a cached copy is used as it is.
 */
public final class MapLoader {

	private MapLoader() {
	}

	/**
	 * Loads a map, downloading and caching it first when needed.
	 * 
	 * @param context the context of the calling application
	 * @param apiKey the key to ask the server with
	 * @param mapId id of the map
	 * @return a new MapData filled from the cache
	 * @throws IOException if the map is not cached and cannot be downloaded
	 */
	public static synchronized MapData loadMap(Context context, String apiKey, int mapId) throws IOException {
		MapDatabase db = MapDatabase.getInstance(context);
		MapRemoteClient remote = new MapRemoteClient(apiKey, context);
		MapDescription description;
		try {
			description = remote.getMapDescription(mapId);
		} catch (IOException e) {
			if (!db.mapExists(mapId)) {
				throw e;
			}
			MapDatabase.logException("MapLoader.loadMap() - server not reached, the cached map is used", e);
			description = null;
		}

		if (description != null
				&& (!db.mapExists(mapId) || description.getLastUpdated() > db.getMapLastUpdated(mapId))) {
			MapData parsed;
			InputStream stream = remote.getMapData(mapId);
			try {
				parsed = MapDataHandler.parse(new MapData(), stream);
			} finally {
				stream.close();
			}
			cacheMap(db, description, parsed);
		}

		return readMap(db, mapId);
	}

	/**
	 * Writes a parsed map into the cache, in place of any older copy.
	 */
	private static void cacheMap(MapDatabase db, MapDescription description, MapData parsed) {
		int mapId = description.getMapId();
		int buildingId = description.getBuildingId();
		int floorId = description.getFloorId();
		if (db.mapExists(mapId)) {
			db.deleteMap(mapId);
		}

		BuildingDescription building = parsed.getBuildingDescription();
		if (building == null) {
			building = new BuildingDescription(null, null, buildingId, 0, 0);
		}
		if (db.buildingExists(buildingId)) {
			db.updateBuilding(buildingId, building.getName(), building.getDescription(),
					building.getLatitude(), building.getLongitude());
		} else {
			db.insertBuilding(buildingId, building.getName(), building.getDescription(),
					building.getLatitude(), building.getLongitude());
		}
		// The floor's name is the one the map data gives its floor.
		if (db.floorExists(buildingId, floorId)) {
			db.updateFloor(buildingId, floorId, parsed.getMapName());
		} else {
			db.insertFloor(buildingId, floorId, parsed.getMapName());
		}
		db.insertMap(mapId, floorId, buildingId, description.getName(), description.getLastUpdated());

		db.insertNodes(mapId, parsed.getNodes());
		db.insertWays(mapId, parsed.getWayMap());
		db.insertWayNodes(mapId, parsed.getWayMap(), parsed.getNodes());
		db.insertNodeTags(mapId, parsed.getFeatureTags());
		db.insertMapLinks(mapId, parsed.getMapLinks());
	}

	/**
	 * Reads a cached map into a new MapData.
	 */
	private static MapData readMap(MapDatabase db, int mapId) {
		MapData mapData = new MapData();
		mapData.setMapId(String.valueOf(mapId));
		mapData.setMapName(db.getMapName(mapId));
		mapData.setFloor(db.getMapFloorId(mapId));
		mapData.setBuildingDescription(db.getBuilding(db.getMapBuildingId(mapId)));

		mapData.setWayMap(db.getWays(mapId));
		mapData.indexRoomWays(db.getWaysByTag(mapId, "room", "yes"));
		mapData.indexAreaWays(db.getWaysByTag(mapId, "area", "yes"));
		mapData.addWays(db.getWaysByTag(mapId, "building", "yes").values());
		mapData.setRoutes(db.getWaysByTag(mapId, "highway", "indoor").values());

		mapData.putAllNodes(db.getNodes(mapId));
		mapData.putAllFeatureTags(db.getNodeTags(mapId));
		mapData.setPois(db.getPois(mapId).values());
		mapData.addRefPoints(db.getRefPoints(mapId).values());
		mapData.setMapLinks(db.getMapLinks(mapId));
		mapData.setBounds(db.getBounds(mapId));

		return mapData;
	}

	/**
	 * Loads a style sheet, downloading and caching it and its icons first when needed.
	 * 
	 * @param context the context of the calling application
	 * @param apiKey the key to ask the server with
	 * @param styleId id of the style sheet
	 * @return a new StyleSheet filled from the cache
	 * @throws IOException if the style is not cached and cannot be downloaded
	 */
	public static synchronized StyleSheet loadStyle(Context context, String apiKey, int styleId) throws IOException {
		MapDatabase db = MapDatabase.getInstance(context);
		MapRemoteClient remote = new MapRemoteClient(apiKey, context);
		StyleDescription description = null;
		try {
			for (StyleDescription d : remote.getStyleDescriptions(false)) {
				if (d.getStyleId() == styleId) {
					description = d;
				}
			}
		} catch (IOException e) {
			if (!db.styleExists(styleId)) {
				throw e;
			}
			MapDatabase.logException("MapLoader.loadStyle() - server not reached, the cached style is used", e);
		}

		if (description != null
				&& (!db.styleExists(styleId) || description.getLastUpdated() > db.getStyleLastUpdated(styleId))) {
			StyleSheet parsed = new StyleSheet();
			InputStream stream = remote.getStyleSheet(styleId);
			try {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// The handler matches elements by local name, which only a namespace aware parser fills.
				spf.setNamespaceAware(true);
				spf.newSAXParser().parse(stream, new StyleHandler(parsed));
			} catch (ParserConfigurationException | SAXException e) {
				throw new IOException("Style sheet " + styleId + " could not be parsed", e);
			} finally {
				stream.close();
			}
			downloadIcons(remote, new IconPathResolver(context), parsed);

			db.deleteStyle(styleId);
			db.insertStyleDoc(styleId, description.getName(), description.getLastUpdated());
			db.insertStyleOrder(styleId, parsed.getKeyPriority());
			db.insertStyleGeneralTags(styleId, parsed.getColors());
			db.insertStyles(styleId, parsed.getStyles());
		} else if (!db.styleExists(styleId)) {
			throw new IOException("No style sheet with id " + styleId);
		}

		StyleSheet sheet = new StyleSheet();
		sheet.setKeyPriority(db.getStyleOrder(styleId));
		for (Map.Entry<String, Integer> color : db.getStyleGeneralTags(styleId).entrySet()) {
			sheet.putColor(color.getKey(), color.getValue());
		}
		for (Style style : db.getStyles(styleId)) {
			sheet.putStyle(style.getKey(), style.getValue(), style);
		}
		return sheet;
	}

	/**
	 * Downloads the icons named by the styles' icon_url tags to the files BitmapCache reads them
	 * from.
	 */
	private static void downloadIcons(MapRemoteClient remote, IconPathResolver resolver, StyleSheet sheet)
			throws IOException {
		for (Map<String, Style> styles : sheet.getStyles().values()) {
			for (Style style : styles.values()) {
				String url = style.getTags().get("icon_url");
				if (url == null) {
					continue;
				}
				File file = new File(resolver.getPath(url));
				file.getParentFile().mkdirs();
				InputStream in = remote.getIcon(url);
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		}
	}
}
