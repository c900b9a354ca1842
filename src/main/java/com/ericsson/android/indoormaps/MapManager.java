package com.ericsson.android.indoormaps;

import android.content.Context;

import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.android.indoormaps.remote.MapRemoteClient;
import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapDescription;
import com.ericsson.indoormaps.model.MapItem;
import com.ericsson.indoormaps.model.RefPoint;
import com.ericsson.indoormaps.model.StyleDescription;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to list downloaded maps or to download upcoming maps.
 */
public class MapManager {

	/**
	 * Download information about a map.
	 * 
	 * @param mapID
	 *            ID of the map.
	 * @param apiKey
	 *            APIKey
	 * @param context
	 *            The context.
	 * @return MapDescription for the map.
	 * @throws IOException
	 */
	public static MapDescription getMapDescription(int mapID, String apiKey,
			Context context) throws IOException {
		// Every remote call builds a new MapRemoteClient from the key and context. Cached reads go
		// through the shared MapDatabase instance.
		MapRemoteClient remote = new MapRemoteClient(apiKey, context);
		return remote.getMapDescription(mapID);
	}
	
	/**
	 * Download information about a building.
	 * 
	 * @param buildingID
	 *            ID of the building
	 * @param apiKey
	 *            APIKey
	 * @param context
	 *            The context.
	 * @return BuildingDescription for the building.
	 * @throws IOException
	 */
	public static BuildingDescription getBuildingDescription(int buildingID,
			String apiKey, Context context) throws IOException {
		MapRemoteClient remote = new MapRemoteClient(apiKey, context);
		return remote.getBuildingDescription(buildingID);
	}

	/**
	 * Retrieves all maps the current key has access to, from the cache or
	 * from the server.
	 * 
	 * @param context
	 *            The context.
	 * @param fromCache
	 *            if true, the maps are read from the cache.
	 * @param apiKey
	 *            valid APIKey.
	 * @return List of MapDescription
	 * @throws IOException
	 */
	public static List<MapDescription> getMapDescriptions(Context context,
			boolean fromCache, String apiKey) throws IOException {
		List<MapDescription> list = null;
		if(fromCache) {
			MapDatabase db = MapDatabase.getInstance(context);
			list = db.getMaps();
		} else {
			MapRemoteClient remote = new MapRemoteClient(apiKey, context);
			// This overload always asks the server for non-shared maps. Use the shared overload to
			// choose.
			list = remote.getMapDescriptions(false);
		}
		return list;
	}

	/**
	 * Retrieves maps from the server the current key does have access to
	 * 
	 * @param context
	 *            The android context
	 * @param apiKey
	 *            APIKey
	 * @param shared
	 *            passed on to the server request
	 * @return List of MapDescription
	 * @throws IOException
	 */
	public static List<MapDescription> getMapDescriptions(Context context,
			String apiKey, boolean shared) throws IOException {
		MapRemoteClient remote = new MapRemoteClient(apiKey, context);
		return remote.getMapDescriptions(shared);
	}

	/**
	 * Retrieves all maps of a building the current key does have access to,
	 * downloaded from the server or read from cache
	 * 
	 * @param context
	 *            The android context
	 * @param fromCache
	 *            if true, the maps are read from the cache.
	 * @param apiKey
	 *            APIKey
	 * @param buildingID
	 *            id of the building the maps belongs too
	 * @return List of MapDescription
	 * @throws IOException
	 */
	public static List<MapDescription> getMapDescriptions(Context context,
			boolean fromCache, String apiKey, int buildingID) throws IOException {
		List<MapDescription> list = null;
		if(fromCache) {
			MapDatabase db = MapDatabase.getInstance(context);
			list = db.getMapsForBuilding(buildingID);
		} else {
			MapRemoteClient remote = new MapRemoteClient(apiKey, context);
			list = remote.getMapDescriptionsForBuilding(buildingID);
		}
		return list;
	}

	/**
	 * Retrieves information of all buildings the current key has access to.
	 * 
	 * @param context
	 *            The android context
	 * @param fromCache
	 *            if true, the buildings are read from the cache.
	 * @param apiKey
	 *            APIKey
	 * @return List of BuildingDescription
	 * @throws IOException
	 */
	public static List<BuildingDescription> getBuildingDescriptions(
			Context context, boolean fromCache, String apiKey)
			throws IOException {
		if(fromCache) {
			MapDatabase db = MapDatabase.getInstance(context);
			return db.getBuildings();
		} else {
			MapRemoteClient remote = new MapRemoteClient(apiKey, context);
			// As with maps, the cache-or-server overload always passes shared as false.
			return remote.getBuildingDescriptions(false);
		}
	}

	/**
	 * Retrieves all building info
	 * 
	 * @param context
	 *            The android context
	 * @param apiKey
	 *            APIKey
	 * @param shared
	 *            passed on to the server request
	 * @return List of BuildingDescription
	 * @throws IOException
	 */
	public static List<BuildingDescription> getBuildingDescriptions(
			Context context, String apiKey, boolean shared)
			throws IOException {
		MapRemoteClient remote = new MapRemoteClient(apiKey, context);
		return remote.getBuildingDescriptions(shared);
	}

	/**
	 * Retrieves a list of all styles the API key has access to
	 * 
	 * @param context
	 *            The android context
	 * @param apiKey
	 *            APIKey
	 * @return List of StyleDescription
	 * @throws IOException
	 */
	public static List<StyleDescription> getStyleDescriptions(Context context,
			String apiKey) throws IOException {
		MapRemoteClient remote = new MapRemoteClient(apiKey, context);
		// Same as the three-argument overload with shared set to false.
		return remote.getStyleDescriptions(false);
	}

	/**
	 * Retrieves a list of all styles the API key has access to
	 * 
	 * @param context
	 *            The android context
	 * @param apiKey
	 *            APIKey
	 * @param shared
	 *            passed on to the server request
	 * @return List of StyleDescription
	 * @throws IOException
	 */
	public static List<StyleDescription> getStyleDescriptions(Context context,
			String apiKey, boolean shared) throws IOException {
		MapRemoteClient remote = new MapRemoteClient(apiKey, context);
		return remote.getStyleDescriptions(shared);
	}
	
	/**
	 * Only one source is queried, chosen by key presence in this order: "room", "area", "poi",
	 * then all ways. The chosen key is then also matched by value. For example, {room: yes, name:
	 * A} keeps ways tagged room=yes whose name is A. {room: no} returns nothing, since only
	 * room=yes ways are fetched. An empty tag map returns an empty list. A null map throws
	 * NullPointerException.
	 */
	public static List<MapItem> getMapItems(HashMap<String, String> tags,
			int mapId, Context context) {
		List<MapItem> result = new ArrayList<MapItem>();
		
		MapDatabase db = MapDatabase.getInstance(context);
		
		//Get ways/areas/rooms
		if(tags.containsKey("room")) {
			//Get all rooms and then filter the result
			Collection<?> roomCollection = db.getWaysByTag(mapId, "room", "yes").values();
			
			// The values are copied into a list so filterByTags can walk them. filterByTags treats
			// every element as a MapItem.
			ArrayList<Object> list = new ArrayList<Object>();
			list.addAll(roomCollection);
			result.addAll(filterByTags(list, tags));
		} else if(tags.containsKey("area")) {
			//Get all areas and then filter the result
			Collection<?> areaCollection = db.getWaysByTag(mapId, "area", "yes").values();
			
			ArrayList<Object> list = new ArrayList<Object>();
			list.addAll(areaCollection);
			result.addAll(filterByTags(list, tags));
		} else if(tags.containsKey("poi")) {
			//Get all points
			Collection<?> poiCollection = db.getPois(mapId).values();
			
			ArrayList<Object> list = new ArrayList<Object>();
			list.addAll(poiCollection);
			result.addAll(filterByTags(list, tags));
		} else {
			//Get all ways and then filter them based on the tags
			Collection<?> wayCollection = db.getWays(mapId).values();

			ArrayList<Object> list = new ArrayList<Object>();
			list.addAll(wayCollection);
			result.addAll(filterByTags(list, tags));
		}
		
		return result;
	}
	
	/**
	 * Keeps the items having all the given tags; no tags keep no items.
	 */
	private static List<MapItem> filterByTags(List<?> list, HashMap<String, String> tags) {
		List<MapItem> result = new ArrayList<MapItem>();
		
		// Unchecked cast: an element that is not a MapItem throws ClassCastException here.
		for(MapItem item : (List<MapItem>)list) {
			Map<String, String> itemAttr = item.getTags();
			
			// Starting at false is what makes an empty tag map keep no items. The loop stops at
			// the first mismatching tag.
			boolean equals = false;
			for(String key : tags.keySet()) {
				// Values are compared with case-sensitive String.equals. A null value in the query
				// never matches.
				equals = itemAttr.containsKey(key) && itemAttr.get(key).equals(tags.get(key));
				if(!equals) {
					//an attribute does not match, skip this item
					break;
				}
			}
			if(equals) {
				result.add(item);
			}
		}
		
		return result;
	}
	
	/**
	 * Retrieves all the reference points of a map.
	 * 
	 * @param context
	 *            The application context.
	 * @param mapID
	 *            Id of the map
	 * @return RefPoints for the map.
	 */
	public static Collection<RefPoint> getReferencePoints(Context context,
			int mapID) {
		MapDatabase db = MapDatabase.getInstance(context);
		// Returns the values view of the map that getRefPoints returns.
		return db.getRefPoints(mapID).values();
	}
	
	/**
	 * Get the total size of all maps cached. For convinience, you should flag
	 * users about how much space you use for the map
	 * 
	 * @param context
	 *            The android context
	 * @return the size of the cache
	 */
	public static long getCacheSize(Context context) {
		MapDatabase db = MapDatabase.getInstance(context);
		return db.getDatabaseSize();
	}
	
	/**
	 * Remove a map from cache
	 * 
	 * @param mapID
	 *            id of the map
	 * @param context
	 *            the android context
	 */
	public static void uncacheMap(int mapID, Context context) {
		MapDatabase db = MapDatabase.getInstance(context);
		db.deleteMap(mapID);
	}

	/**
	 * Remove a style from cache
	 * 
	 * @param styleID
	 *            id of the style
	 * @param context
	 *            the android context
	 */
	public static void uncacheStyle(int styleID, Context context) {
		MapDatabase db = MapDatabase.getInstance(context);		
		db.deleteStyle(styleID);
	}

	/**
	 * Clears the entire cache
	 * 
	 * @param context
	 *            the android context
	 */
	public static void clearCache(Context context) {
		MapDatabase db = MapDatabase.getInstance(context);		
		db.clearAll();
	}
}
