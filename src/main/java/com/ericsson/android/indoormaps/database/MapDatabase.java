package com.ericsson.android.indoormaps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ericsson.android.indoormaps.mapdata.StyleSheet;
import com.ericsson.indoormaps.model.Bounds;
import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapDescription;
import com.ericsson.indoormaps.model.MapLink;
import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.POI;
import com.ericsson.indoormaps.model.RefPoint;
import com.ericsson.indoormaps.model.Way;
import com.ericsson.indoormaps.style.Style;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database interface class. Abstracts the database implementation away from the API
 */
public final class MapDatabase {
    private static final String INDOOR_MAPS_LOG_TAG = "IndoorMapsAPI";

    /**
     * One shared instance for the process. It is created on the first getInstance call with that
     * caller's context.
     */
    private static MapDatabase instance;
    private MapDatabaseHelper helper;

    private MapDatabase(Context context) {
        helper = new MapDatabaseHelper(context);
    }

    private MapDatabase() {}

    /**
     * Get the database instance
     * 
     * @param context the context of the calling application
     * @return a reference to the database interface object
     */
    public static MapDatabase getInstance(Context context) {
        // Only the first call builds the helper. Later calls return the same object and ignore
        // their context argument.
        if (instance == null) {
            instance = new MapDatabase(context);
        }

        return instance;
    }

    /**
     * Insert a map node into the database
     * 
     * @param mapId fk_map_id for the node entry in the database
     * @param nodes a key - value map of node objects. The keys correspond to node id's.
     */
    public void insertNodes(int mapId, Map<Integer, Node> nodes) {
        // The array is sized to the map, and every key fills exactly one slot, so no entry is left
        // null.
        ContentValues values[] = new ContentValues[nodes.size()];

        int counter = 0;
        for (int id : nodes.keySet()) {
            Node node = nodes.get(id);
            ContentValues cv = new ContentValues();
            cv.put("fk_map_id", mapId);
            // The node id is stored explicitly, so the map's iteration order does not affect the
            // rows.
            cv.put("node_id", id);
            cv.put("x", node.getX());
            cv.put("y", node.getY());
            values[counter] = cv;
            counter++;
        }

        helper.bulkInsert(MapDatabaseHelper.MapTable.NODES, values);
    }

    /**
     * Insert a map way into the database.
     * 
     * @param mapId fk_map_id of the wat object in the database
     * @param ways a key - value map of way objects. The keys correspond to way id's.
     */
    public void insertWays(int mapId, Map<Integer, Way> ways) {
        ContentValues values[] = new ContentValues[ways.size()];
        ArrayList<ContentValues> wayTags = new ArrayList<ContentValues>();

        int counter = 0;
        for (int id : ways.keySet()) {
            ContentValues cv = new ContentValues();
            cv.put("fk_map_id", mapId);
            cv.put("way_id", id);
            values[counter] = cv;
            // Tags are collected in the same pass, and each tag row carries the way id and map id.
            addWayTagValues(wayTags, mapId, id, ways.get(id).getTags());
            counter++;
        }

        // Way rows are written before their tag rows.
        helper.bulkInsert(MapDatabaseHelper.MapTable.WAYS, values);

        ContentValues wayTagValues[] = toValuesArray(wayTags);
        helper.bulkInsert(MapDatabaseHelper.MapTable.WAY_TAGS, wayTagValues);

    }

    /**
     * Takes a list of {@link ContentValues} objects and converts it to a matching
     * array.
     * 
     * @param in a {@link ArrayList} of {@link ContentValues} objects
     * @return a {@link ContentValues} array
     */
    private static ContentValues[] toValuesArray(ArrayList<ContentValues> in) {
        // The array has exactly the list's size, so toArray fills it in place and no null marker
        // is written after the last element.
        ContentValues[] out = new ContentValues[in.size()];
        in.toArray(out);

        return out;
    }

    /**
     * Insert way node pairs into the database.
     * 
     * @param mapId fk_map_id of the way in the database
     * @param ways a key - value map of way objects. The keys correspond to way id's.
     * @param nodes a key - value map of node objects. The keys correspond to node id's.
     */
    public void insertWayNodes(int mapId, Map<Integer, Way> ways, Map<Integer, Node> nodes) {
        ArrayList<ContentValues> wayNodePairs = new ArrayList<ContentValues>();

        for (int id : ways.keySet()) {
            Way way = ways.get(id);
            ArrayList<Node> wayNodes = way.getNodes();
            for (int i = 0; i < wayNodes.size(); i++) {
                Node node = wayNodes.get(i);
                // Each lookup scans the whole node map, so the cost grows with the number of way
                // nodes times the size of the map.
                int nodeId = findNodeId(node, nodes);
                // A match on a negative key, including -1 itself, cannot be told apart from no
                // match and is dropped.
                if (nodeId >= 0) {
                    ContentValues cv = new ContentValues();
                    // node_order is the position in the way's own list, counted even when a node
                    // is skipped. Example: if the node at position 1 has no match, rows get orders
                    // 0 and 2. The gap is harmless because loading only sorts by this value.
                    cv.put("node_order", i);
                    cv.put("fk_way_id", id);
                    cv.put("fk_node_id", nodeId);
                    cv.put("fk_map_id", mapId);
                    wayNodePairs.add(cv);
                }
            }
        }

        ContentValues[] values = toValuesArray(wayNodePairs);
        helper.bulkInsert(MapDatabaseHelper.MapTable.WAY_NODES, values);
    }

    /**
     * Matches a node object against the provided map and returns the map's key for
     * the first declared match. The key is used as the node id.
     * 
     * @param node the node to match against the map
     * @param nodeMap a key - value map of node objects. The keys correspond to node id's.
     * @return the id of a matching node. Returns {@code -1} if no match was found.
     */
    private static int findNodeId(Node node, Map<Integer, Node> nodeMap) {
        Integer id = null;
        for (Integer i : nodeMap.keySet()) {
            // Matching uses Node.equals. When several keys hold equal nodes, the one the map's
            // iteration yields first wins.
            if (nodeMap.get(i).equals(node)) {
                id = i;
                break;
            }
        }

        return id != null ? id : -1;
    }

    /**
     * Creates {@link ContentValues} tag objects based on the provided parameters and
     * adds them to the provided list.
     * 
     * @param values list of {@link ContentValues} tag objects
     * @param mapId fk_map_id of the item the tags are applied to
     * @param wayId id of the way that the tags are applied to
     * @param tags tags that corresponds to the way
     */
    private static void addWayTagValues(Collection<ContentValues> values, int mapId, int wayId,
            Map<String, String> tags) {
        // One row per tag. An empty tag map adds nothing.
        for (String key : tags.keySet()) {
            String value = tags.get(key);
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            cv.put("fk_way_id", wayId);
            cv.put("fk_map_id", mapId);
            values.add(cv);
        }
    }

    /**
     * Load ways, and their associated nodes and tags, from the database for a given map.
     * An empty map is returned if no way data for the map can be found
     * 
     * @param mapId id of the map to queue
     * @return a map of ways
     */
    public Map<Integer, Way> getWays(int mapId) {
        return loadWays(mapId, null);
    }

    /**
     * Load a set of ways and associated nodes and tags from the database
     * 
     * @param mapId id of the map to load data from
     * @param wayIds ids of ways to load. If {@code null} all ways for that map are loaded
     * @return the loaded ways in a id - way map
     */
    private Map<Integer, Way> loadWays(int mapId, Set<Integer> wayIds) {
        Map<Integer, Way> ways = new HashMap<Integer, Way>();

        // Ways are built from WAY_NODES rows, not from the WAYS table. A way with no node rows is
        // never returned, even if it has tags.
        Map<Integer, Collection<Integer>> wayNodeIds = loadWayNodeIds(mapId, wayIds);
        // Fetch all nodes used by the ways and put this in a cache
        Set<Integer> nodeIds = collectNodeIds(wayNodeIds);
        Map<Integer, Node> nodes = loadNodes(mapId, nodeIds);

        // Tags are fetched only for ways that have node rows, matching the set of ways built
        // below.
        Map<Integer, HashMap<String, String>> wayTags = loadWayTags(mapId, wayNodeIds.keySet());

        // Create ways with associated nodes (from cache)
        for (Integer wayId : wayNodeIds.keySet()) {
            Way way = new Way();
            Collection<Integer> wayNodes = wayNodeIds.get(wayId);
            for (Integer nodeId : wayNodes) {
                // If a referenced node has no row in NODES, null is passed to addNode.
                way.addNode(nodes.get(nodeId));
            }

            HashMap<String, String> tags = wayTags.get(wayId);
            // A way without tag rows keeps the tags it was constructed with.
            if (tags != null) {
                way.setTags(tags);
            }
            ways.put(wayId, way);
        }

        return ways;
    }

    /**
     * Get a specific set of ways that match the provided tag.
     * 
     * @param mapId id of the map to load data from
     * @param key key of the tag to match
     * @param value value of the tag to match
     * @return the loaded ways in a id - way map
     */
    public Map<Integer, Way> getWaysByTag(int mapId, String key, String value) {
        Set<Integer> wayIds = new HashSet<Integer>();

        String[] projection = new String[] { "fk_way_id" };
        // Tag key and value are bound as arguments instead of being written into the SQL
        String selection = "key=? AND value=? AND fk_map_id=" + mapId;
        // String.valueOf turns a null key or value into the text "null" rather than binding SQL
        // NULL.
        String[] selectionArgs = { String.valueOf(key), String.valueOf(value) };

        Cursor query = helper.query(MapDatabaseHelper.MapTable.WAY_TAGS, projection, selection, selectionArgs, null);
        if (query != null && query.moveToFirst()) {
            int wayIdIndex = query.getColumnIndex("fk_way_id");
            do {
                int wayId = query.getInt(wayIdIndex);
                wayIds.add(wayId); // No duplicates - set will replace it i.e. no multiple values for
                                   // one way id
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        // An empty set, not null, is passed when nothing matched. This keeps the call from loading
        // every way of the map.
        return loadWays(mapId, wayIds);
    }

    /**
     * Get way objects from the database that matches the provided map id and has no
     * tags matching the provided map of tags
     * 
     * @param mapId id of the map to lead data from
     * @param tags a map of tags to exclude ways for
     * @return a map of way objects matching the provided parameters
     */
    public Map<Integer, Way> getWaysWithoutTags(int mapId, HashMap<String, String> tags) {
        Map<Integer, Way> wayNotMatchingTags = new HashMap<Integer, Way>();
        Map<Integer, Way> wayMatchingTags = new HashMap<Integer, Way>();

        // A way is excluded when it carries any one of the given pairs, not all of them. An empty
        // tag map therefore excludes nothing and returns every way.
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            wayMatchingTags.putAll(getWaysByTag(mapId, entry.getKey(), entry.getValue()));
        }

        Map<Integer, Way> allWays = getWays(mapId);

        for (Map.Entry<Integer, Way> entry : allWays.entrySet()) {
            // Only the ids of the matched ways are used here, although the full ways were loaded
            // to obtain them.
            if (!wayMatchingTags.keySet().contains(entry.getKey())) {
                wayNotMatchingTags.put(entry.getKey(), entry.getValue());
            }
        }

        return wayNotMatchingTags;
    }

    /**
     * Find all unique node id's referenced by the provided map of ways.
     * 
     * @param wayNodes map where the key is a way id and the value a collection of node ids
     * @return a set of nodes id's referenced in the ways
     */
    private static Set<Integer> collectNodeIds(Map<Integer, Collection<Integer>> wayNodes) {
        // A node shared by several ways is collected once.
        Set<Integer> nodeIds = new HashSet<Integer>();
        for (Collection<Integer> ids : wayNodes.values()) {
            for (int id : ids) {
                nodeIds.add(id);
            }
        }

        return nodeIds;
    }

    /**
     * Load the specified nodes from the database for a given map.
     * An empty map is returned if no node data is found for the map
     * 
     * @param mapId id of the map to load nodes from
     * @param nodeIds ids of nodes to load from that map
     * @return a cache of nodes matching provided parameters
     */
    private Map<Integer, Node> loadNodes(int mapId, Set<Integer> nodeIds) {
        Map<Integer, Node> nodes = new HashMap<Integer, Node>();
        String[] projection = { "node_id", "x", "y" };
        String selection = "node_id IN("
                + joinIds(nodeIds) + ") AND fk_map_id=" + mapId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.NODES, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int idIndex = query.getColumnIndex("node_id");
            int xIndex = query.getColumnIndex("x");
            int yIndex = query.getColumnIndex("y");

            do {
                int id = query.getInt(idIndex);
                float x = query.getFloat(xIndex);
                float y = query.getFloat(yIndex);
                // A repeated node id in the result replaces the earlier node.
                nodes.put(id, new Node(x, y));
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return nodes;
    }

    /**
     * Converts a collection of ids into a comma-separated string.
     * 
     * @param nodeIds ids to convert
     * @return a comma-separated string of ids
     */
    private static String joinIds(Set<Integer> nodeIds) {
        // Example: {3, 7, 12} gives "3,7,12", in the set's iteration order. An empty set gives an
        // empty string.
        StringBuilder sb = new StringBuilder();
        Iterator<Integer> iterator = nodeIds.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());

            if (iterator.hasNext()) {
                sb.append(',');
            }
        }

        return sb.toString();
    }

    /**
     * Load way-node pairs for the way id's provided and the map specified.
     * 
     * @param mapId id of the map set the way id's belongs to
     * @param wayIds id's of ways to load node for. If {@code null}, nodes for all ways
     *            of the map are fetched
     * @return a map where the key is a way id and a value a collection of the node id's connected
     *         to it
     */
    private Map<Integer, Collection<Integer>> loadWayNodeIds(int mapId,
            Set<Integer> wayIds) {
        Map<Integer, Collection<Integer>> wayNodeIds = new HashMap<Integer, Collection<Integer>>();

        String[] projection = { "fk_node_id",
                "node_order", "fk_way_id" };
        String selection = "fk_map_id=" + mapId;

        // A null set means every way of the map. An empty set is a different case.
        if (wayIds != null) {
            selection = selection + " AND fk_way_id IN("
                    + joinIds(wayIds) + ")";
        }

        // The grouping loop below depends on this ordering. Rows of one way must arrive together
        // and in node_order. Otherwise a way seen twice would start a fresh list, and the later
        // put would replace the earlier part of the way.
        Cursor query = helper.query(MapDatabaseHelper.MapTable.WAY_NODES, projection, selection, null,
                "fk_way_id ASC, node_order ASC");
        if (query != null && query.moveToFirst()) {
            int idIndex = query.getColumnIndex("fk_way_id");
            int nodeIdIndex = query.getColumnIndex("fk_node_id");

            // A current id of -1 together with a null list means no way has been started yet.
            int currentWayId = -1;
            Collection<Integer> nodeIds = null;
            do {
                int wayId = query.getInt(idIndex);
                int nodeId = query.getInt(nodeIdIndex);

                // A new way id closes the previous way. Its finished list is stored before a fresh
                // list is started for the new id.
                if (wayId != currentWayId) {
                    if (nodeIds != null) {
                        wayNodeIds.put(currentWayId, nodeIds);
                    }
                    currentWayId = wayId;
                    nodeIds = new ArrayList<Integer>();
                }

                if (nodeIds != null) {
                    nodeIds.add(nodeId);
                }

                // The last way has no following id change to flush it, so it is stored here.
                // Example: rows (5,n1), (5,n2), (8,n3) store way 5 when row 8 is reached and way 8
                // on the last row.
                if (query.isLast() && nodeIds != null) {
                    wayNodeIds.put(currentWayId, nodeIds);
                }
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return wayNodeIds;
    }

    /**
     * Load way tags for the way id's provided and map specified.
     * 
     * @param mapId map id of the map set the way id's belongs to
     * @param wayIds id's to load tags for.
     * @return a map where the key is a way id and a value a map of tags
     */
    private Map<Integer, HashMap<String, String>> loadWayTags(int mapId,
            Set<Integer> wayIds) {
        Map<Integer, HashMap<String, String>> allTags = new HashMap<Integer, HashMap<String, String>>();

        String[] projection = new String[] { "fk_way_id",
                "key", "value" };
        // The way set here is never null, because it comes from loaded way-node rows.
        String selection = "fk_map_id=" + mapId + " AND "
                + "fk_way_id IN(" + joinIds(wayIds) + ")";

        Cursor query = helper.query(MapDatabaseHelper.MapTable.WAY_TAGS, projection, selection, null,
                "fk_way_id ASC ");
        if (query != null && query.moveToFirst()) {
            int wayIdIndex = query.getColumnIndex("fk_way_id");
            int keyIndex = query.getColumnIndex("key");
            int valueIndex = query.getColumnIndex("value");

            do {
                int wayId = query.getInt(wayIdIndex);
                String key = query.getString(keyIndex);
                String value = query.getString(valueIndex);

                HashMap<String, String> wayTags = allTags.get(wayId);
                if (wayTags == null) {
                    wayTags = new HashMap<String, String>();
                    allTags.put(wayId, wayTags);
                }
                // If a way has the same key twice, the later row wins.
                wayTags.put(key, value);

            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return allTags;
    }

    /**
     * Insert a new building into the database
     * 
     * @param buildingId id of the building to insert
     * @param name name of the building
     * @param description description of the building
     * @param latitude latitude of the building
     * @param longitude longitude of the building
     */
    public void insertBuilding(int buildingId, String name, String description,
            double latitude, double longitude) {
        ContentValues cv = new ContentValues();
        cv.put("building_id", buildingId);
        // Null name or description are left out of the row rather than written.
        if (name != null) {
            cv.put("name", name);
        }

        if (description != null) {
            cv.put("description", description);
        }

        cv.put("latitude", latitude);
        cv.put("longitude", longitude);

        // An insert failure is logged and not passed to the caller, who gets no signal.
        try {
            helper.insert(MapDatabaseHelper.MapTable.BUILDINGS, cv);
        } catch (SQLException e) {
            logException("ProviderProxy.insertBuilding()", e);
        }
    }

    /**
     * Insert a new floor object into the database
     * 
     * @param buildingId id of the building the floor is located on
     * @param floorId id of the floor to insert
     * @param name name of the floor
     */
    public void insertFloor(int buildingId, int floorId, String name) {
        ContentValues cv = new ContentValues();
        cv.put("fk_building_id", buildingId);
        cv.put("floor_id", floorId);
        if (name != null) {
            cv.put("name", name);
        }
        // Unlike insertBuilding, any SQLException from this insert reaches the caller.
        helper.insert(MapDatabaseHelper.MapTable.FLOORS, cv);
    }

    /**
     * Insert a new map object into the database
     * 
     * @param mapId id of the map to insert
     * @param floorId floor id of the map
     * @param buildingId building id the map belongs to
     * @param name name of the map
     * @param lastUpdated time stamp of when the map was last updated
     */
    public void insertMap(int mapId, int floorId, int buildingId, String name, long lastUpdated) {
        ContentValues cv = new ContentValues();
        cv.put("map_id", mapId);
        cv.put("fk_floor_id", floorId);
        cv.put("fk_building_id", buildingId);
        cv.put("last_updated", lastUpdated);

        if (name != null) {
            cv.put("name", name);
        }

        helper.insert(MapDatabaseHelper.MapTable.MAPS, cv);
    }

    /**
     * Delete all data from the database
     */
    public void clearAll() {
        // Every table is emptied with a null selection, style tables included, not only map data.
        helper.delete(MapDatabaseHelper.MapTable.BUILDINGS, null);
        helper.delete(MapDatabaseHelper.MapTable.FLOORS, null);
        helper.delete(MapDatabaseHelper.MapTable.MAPS, null);
        helper.delete(MapDatabaseHelper.MapTable.NODE_TAGS, null);
        helper.delete(MapDatabaseHelper.MapTable.NODES, null);
        helper.delete(MapDatabaseHelper.MapTable.WAY_NODES, null);
        helper.delete(MapDatabaseHelper.MapTable.WAY_TAGS, null);
        helper.delete(MapDatabaseHelper.MapTable.WAYS, null);
        helper.delete(MapDatabaseHelper.MapTable.RELATION_TAGS, null);
        helper.delete(MapDatabaseHelper.MapTable.RELATION_MEMBERS, null);
        helper.delete(MapDatabaseHelper.MapTable.STYLE_DOC_GENERAL_TAGS, null);
        helper.delete(MapDatabaseHelper.MapTable.STYLE_DOCS, null);
        helper.delete(MapDatabaseHelper.MapTable.STYLE_ORDER, null);
        helper.delete(MapDatabaseHelper.MapTable.STYLES, null);
        helper.delete(MapDatabaseHelper.MapTable.STYLE_TAGS, null);
    }

    /**
     * Insert maplink relationships for a given map id
     * 
     * @param mapId map id of the map to insert to
     * @param mapLinks a map of maplink data objects
     */
    public void insertMapLinks(int mapId, Map<Integer, MapLink> mapLinks) {
        long start = System.currentTimeMillis();

        // With no links nothing is inserted, but the elapsed time is still measured.
        if (!mapLinks.isEmpty()) {
            Set<Integer> relationIds = mapLinks.keySet();

            // Insert tags for relation objects
            String key = "type";
            // getMapLinks finds link relations by exactly this key/value pair, so the two strings
            // must stay in step with it.
            String value = "maplink";
            ArrayList<ContentValues> relationTagValues = new ArrayList<ContentValues>();
            for (Integer relationId : relationIds) {
                ContentValues cv = new ContentValues();
                cv.put("fk_map_id", mapId);
                cv.put("key", key);
                cv.put("value", value);
                cv.put("fk_relation_id", relationId);
                relationTagValues.add(cv);
            }

            ContentValues[] values = toValuesArray(relationTagValues);
            helper.bulkInsert(MapDatabaseHelper.MapTable.RELATION_TAGS, values);

            // Insert relation members for relation objects
            insertRelationMembers(mapId, mapLinks);

        }

        // The millisecond difference is divided by 1000 to give seconds, e.g. 1500 ms gives 1.5.
        double elapsedSeconds = (System.currentTimeMillis() - start) / 1000.f;
        String msg = "ProviderProxy.insertMapLinks() took: " + elapsedSeconds;
        if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.WARN)) {
            Log.w(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg));
        }
    }

    /**
     * Insert relation member value objects into the database
     * 
     * @param mapId map id that the relation members belong to
     * @param mapLinks map of maplink data objects to convert to relation member values
     */
    private void insertRelationMembers(int mapId, Map<Integer, MapLink> mapLinks) {
        ArrayList<ContentValues> relationMemberValues = new ArrayList<ContentValues>();

        // Insert source and target node relation
        // and target map relation
        for (Integer relationId : mapLinks.keySet()) {
            MapLink mapLink = mapLinks.get(relationId);
            relationMemberValues.add(createRelationMemberValues(mapId, relationId,
                    "node", mapLink.getSourceNode(), "source"));
            relationMemberValues.add(createRelationMemberValues(mapId, relationId,
                    "node", mapLink.getTargetNode(), "target"));
            relationMemberValues.add(createRelationMemberValues(mapId, relationId,
                    "map", mapLink.getTargetMap(), "target"));
        }

        ContentValues[] values = toValuesArray(relationMemberValues);
        helper.bulkInsert(MapDatabaseHelper.MapTable.RELATION_MEMBERS, values);
    }

    /**
     * Create a {@link ContentValues} object set with the relation member values specified
     * by the provided parameters
     * 
     * @param mapId map id the relation belongs to
     * @param relationId relation id the member belongs to
     * @param type type of relation
     * @param ref reference id
     * @param role relation role
     * @return the relation member values
     */
    private static ContentValues createRelationMemberValues(int mapId, int relationId, String type,
            int ref, String role) {
        ContentValues cv = new ContentValues();
        // Members use the column relation_id, while RELATION_TAGS uses fk_relation_id for the same
        // id.
        cv.put("relation_id", relationId);
        cv.put("type", type);
        cv.put("ref", ref);
        cv.put("role", role);
        cv.put("fk_map_id", mapId);

        return cv;
    }

    /**
     * Get a map of reference point objects for a specific map
     * 
     * @param mapId id of the map to load reference points from
     * @return a map of reference point objects
     */
    public Map<Integer, RefPoint> getRefPoints(int mapId) {
        Map<Integer, RefPoint> refPoints = new HashMap<Integer, RefPoint>();

        // Reference points are the nodes tagged referencePoint=yes, loaded as POIs and then
        // converted.
        Map<Integer, POI> refPointPOIs = loadPois(
                mapId, findNodeIdsByTag(mapId, "referencePoint", "yes"));

        for (int key : refPointPOIs.keySet()) {
            // A reference point that RefPoint rejects with IllegalArgumentException is logged and
            // skipped. The remaining ones are still returned.
            try {
                refPoints.put(key, new RefPoint(refPointPOIs.get(key)));
            } catch (IllegalArgumentException e) {
                logException("ProviderProxy.getRefPoints() failed to create RefPoint.", e);
            }
        }
        return refPoints;
    }

    /**
     * Get all poi objects for a specified map id
     * 
     * @param mapId id of the map to load poi data from
     * @return a map of {@link POI} objects
     */
    public Map<Integer, POI> getPois(int mapId) {
        // POIs are the nodes tagged poi=yes.
        return loadPois(mapId, findNodeIdsByTag(mapId, "poi", "yes"));
    }

    /**
     * Find all node id objects in a specific map that matches a tag key - tag value pair
     * 
     * @param mapId map id of the map to search in
     * @param key tag key to search for
     * @param value tag value to search for
     * @return a set of matching node ids
     */
    private Set<Integer> findNodeIdsByTag(int mapId, String key, String value) {
        Set<Integer> nodeIds = new HashSet<Integer>();
        String[] projection = new String[] { "fk_node_id" };
        String selection = "fk_map_id=" + mapId + " AND "
                + "key=\"" + key + "\" AND "
                + "value=\"" + value + "\"";

        Cursor query = helper.query(MapDatabaseHelper.MapTable.NODE_TAGS, projection, selection, null,
                "fk_node_id ASC");
        if (query != null && query.moveToFirst()) {
            int nodeIdIndex = query.getColumnIndex("fk_node_id");
            do {
                int nodeId = query.getInt(nodeIdIndex);
                nodeIds.add(nodeId);
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return nodeIds;
    }

    /**
     * Load {@link POI} beans from the database
     * 
     * @param mapId map id to load POIs from
     * @param nodeIds node id's representing the POIs
     * @return a map of matching {@link POI} objects
     */
    private Map<Integer, POI> loadPois(int mapId, Set<Integer> nodeIds) {
        Map<Integer, POI> pois = new HashMap<Integer, POI>();

        // Returning early avoids building a query with an empty IN list when no node carries the
        // tag.
        if (nodeIds.isEmpty()) {
            return pois;
        }

        String[] projection = new String[] { "key",
                "value", "fk_node_id" };
        String selection = "fk_map_id=" + mapId;
        selection = selection + " AND fk_node_id IN("
                + joinIds(nodeIds) + ")";

        // Every tag of the selected nodes is fetched, not only the selecting tag, so each POI gets
        // its full tag map.
        Cursor query = helper.query(MapDatabaseHelper.MapTable.NODE_TAGS, projection, selection, null,
                "fk_node_id ASC");
        if (query != null && query.moveToFirst()) {
            HashMap<Integer, HashMap<String, String>> nodeTags = new HashMap<Integer, HashMap<String, String>>();

            int keyIndex = query.getColumnIndex("key");
            int valueIndex = query.getColumnIndex("value");
            int nodeIdIndex = query.getColumnIndex("fk_node_id");

            do {
                int nodeId = query.getInt(nodeIdIndex);
                String key = query.getString(keyIndex);
                String value = query.getString(valueIndex);

                HashMap<String, String> tags = nodeTags.get(nodeId);
                if (tags == null) {
                    tags = new HashMap<String, String>();
                    nodeTags.put(nodeId, tags);
                }
                // If a node has the same key twice, the later row wins.
                tags.put(key, value);

            } while (query.moveToNext());
            query.close();
            query = null;

            // Nodes are loaded only for ids that produced tag rows.
            Map<Integer, Node> nodes = loadNodes(mapId, nodeTags.keySet());

            for (int nodeId : nodeTags.keySet()) {

                Map<String, String> tags = nodeTags.get(nodeId);

                Node node = nodes.get(nodeId);

                // Tag rows whose node has no row in NODES produce no POI.
                if (node != null) {
                    pois.put(nodeId, new POI(tags, node));
                } else {
                    String msg = "ProviderProxy.getPOIs() nodeId: " + nodeId
                            + " is NULL. mapId:" + mapId;
                    if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.WARN)) {
                        Log.w(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg));
                    }
                }
            }
        } else if (query != null) {
            query.close();
        }

        return pois;
    }

    /**
     * Calculate the bounds for a given map from the positions of its nodes
     * 
     * @param mapId id of the map to load the bounds from
     * @return a {@link Bounds} object
     */
    public Bounds getBounds(int mapId) {
        Bounds bounds = new Bounds();
        // The minimums start at the largest float and the maximums at its negative, so the first
        // node sets all four edges. With no nodes, left stays greater than right and top greater
        // than bottom.
        float left = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;

        // The min/max scan does not depend on iteration order.
        for (Node node : getNodes(mapId).values()) {
            float nodeX = node.getX();
            float nodeY = node.getY();

            if (nodeX < left) {
                left = nodeX;
            }

            if (nodeX > right) {
                right = nodeX;
            }

            // Top is the smallest y and bottom the largest. Example: nodes (2,5) and (8,1) give
            // left 2, right 8, top 1 and bottom 5.
            if (nodeY < top) {
                top = nodeY;
            }

            if (nodeY > bottom) {
                bottom = nodeY;
            }
        }

        bounds.setLeft(left);
        bounds.setTop(top);
        bounds.setBottom(bottom);
        bounds.setRight(right);

        return bounds;
    }

    /**
     * Load all node objects for a map sorted by increasing x-coordinate value
     * 
     * @param mapId id of the map to load nodes from
     * @return a key - value map of node objects. The keys correspond to node id's.
     */
    public Map<Integer, Node> getNodes(int mapId) {
        Map<Integer, Node> nodes = new HashMap<Integer, Node>();

        String[] projection = new String[] { "node_id",
                "x",
                "y" };
        String selection = "fk_map_id=" + mapId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.NODES, projection, selection, null,
                "x ASC");
        if (query != null && query.moveToFirst()) {
            int idIndex = query.getColumnIndex("node_id");
            int xIndex = query.getColumnIndex("x");
            int yIndex = query.getColumnIndex("y");

            do {
                float x = query.getFloat(xIndex);
                float y = query.getFloat(yIndex);
                int id = query.getInt(idIndex);

                nodes.put(id, new Node(x, y));
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return nodes;
    }

    /**
     * Get the name of a specified floor in a specified building
     * 
     * @param floorId floor id of the floor to query
     * @param buildingId building id of the building the floor is located in
     * @return the name of the floor
     */
    public String getFloorName(int floorId, int buildingId) {
        String name = null;
        String[] projection = { "name" };
        String selection = "floor_id=" + floorId + " AND "
                + "fk_building_id=" + buildingId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.FLOORS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int nameIndex = query.getColumnIndex("name");

            // Returns null when no floor matches. If several rows match, the first one is used.
            name = query.getString(nameIndex);
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return name;
    }

    /**
     * Remove a specified map from the database.
     * The floor and the building of the map are removed as well when nothing
     * refers to them any more
     * 
     * @param mapId id of the map to be deleted
     */
    public void deleteMap(int mapId) {
        long start = System.currentTimeMillis();
        boolean shouldDeleteFloor = true;
        boolean shouldDeleteBuilding = true;
        // The floor and building ids come from the MAPS row itself, so they must be read before
        // that row is deleted below. Afterwards both lookups would return -1.
        int floorId = getMapFloorId(mapId);
        int buildingId = getMapBuildingId(mapId);
        String selection = "fk_map_id=" + mapId;
        // Every map-owned row in these tables carries fk_map_id, so each table is cleared of this
        // map's rows.
        helper.delete(MapDatabaseHelper.MapTable.WAYS, selection);

        selection = "fk_map_id=" + mapId;
        helper.delete(MapDatabaseHelper.MapTable.WAY_TAGS, selection);

        selection = "fk_map_id=" + mapId;
        helper.delete(MapDatabaseHelper.MapTable.WAY_NODES, selection);

        selection = "fk_map_id=" + mapId;
        helper.delete(MapDatabaseHelper.MapTable.NODE_TAGS, selection);

        selection = "fk_map_id=" + mapId;
        helper.delete(MapDatabaseHelper.MapTable.NODES, selection);

        selection = "fk_map_id=" + mapId;
        helper.delete(MapDatabaseHelper.MapTable.RELATION_MEMBERS, selection);

        selection = "fk_map_id=" + mapId;
        helper.delete(MapDatabaseHelper.MapTable.RELATION_TAGS, selection);

        // The MAPS row itself is keyed by map_id rather than fk_map_id.
        selection = "map_id=" + mapId;
        helper.delete(MapDatabaseHelper.MapTable.MAPS, selection);

        String[] projection = { "fk_floor_id" };
        selection = "fk_floor_id=" + floorId + " AND fk_building_id=" + buildingId;

        // The floor is kept while any remaining map of its building still points at it.
        Cursor query = helper.query(MapDatabaseHelper.MapTable.MAPS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            shouldDeleteFloor = false;
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        if (shouldDeleteFloor) {
            selection = "floor_id=" + floorId + " AND fk_building_id=" + buildingId;
            helper.delete(MapDatabaseHelper.MapTable.FLOORS, selection);

            String msg = "DatabaseProxy.deleteMap() - deleted floorId: " + floorId;
            logMessage(msg);
        }

        projection = new String[] { "fk_building_id" };
        selection = "fk_building_id=" + buildingId;

        // This check must run after the floor delete above. Otherwise the floor that was just
        // removed would still count as referring to the building.
        query = helper.query(MapDatabaseHelper.MapTable.FLOORS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            shouldDeleteBuilding = false;
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        if (shouldDeleteBuilding) {
            selection = "building_id=" + buildingId;
            helper.delete(MapDatabaseHelper.MapTable.BUILDINGS, selection);

            String msg = "DatabaseProxy.deleteMap() - deleted buildingId: " + buildingId;
            logMessage(msg);
        }

        double elapsedSeconds = (System.currentTimeMillis() - start) / 1000.f;
        String msg = "ProviderProxy.deleteMap() took: " + elapsedSeconds;
        if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.WARN)) {
            Log.w(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg));
        }
    }

    /**
     * Check if the given building id exists in the database
     * 
     * @param buildingId id of the building to check for
     * @return {@code true} if the building exists, else {@code false}
     */
    public boolean buildingExists(int buildingId) {
        String[] projection = new String[] { "building_id" };
        String selection = "building_id=" + buildingId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.BUILDINGS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            query.close();
            query = null;

            return true;
        } else if (query != null) {
            query.close();
        }

        return false;
    }

    /**
     * Update a specific building row in the building table in the database
     * 
     * @param buildingId id of the building to update
     * @param name name of the building
     * @param description description of the building
     * @param latitude latitude of the building
     * @param longitude longitude of the building
     * @return {@code true} if the re was a row to update else {@code false}
     */
    public boolean updateBuilding(int buildingId, String name, String description,
            double latitude,
            double longitude) {
        ContentValues values = new ContentValues();
        // Unlike insertBuilding, null name or description are put into the values, so the update
        // sets those columns to NULL.
        values.put("name", name);
        values.put("description", description);
        values.put("latitude", latitude);
        values.put("longitude", longitude);

        String whereClause = "building_id=" + buildingId;
        // Returns true when at least one row matched building_id.
        if (helper.update(MapDatabaseHelper.MapTable.BUILDINGS, values, whereClause) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Load all maplinks for a given map
     * 
     * @param mapId map id to load maplinks from
     * @return a map of maplink bean data objects
     */
    public Map<Integer, MapLink> getMapLinks(int mapId) {
        long start = System.currentTimeMillis();

        String key = "type";
        String value = "maplink";
        Set<Integer> relationIds = new HashSet<Integer>();
        String[] projection = new String[] { "fk_relation_id" };
        // This must match the type=maplink tag written by insertMapLinks.
        String selection = "fk_map_id=" + mapId + " AND "
                + "key=\"" + key + "\" AND "
                + "value=\"" + value + "\"";

        Cursor query = helper.query(MapDatabaseHelper.MapTable.RELATION_TAGS, projection, selection, null,
                "fk_relation_id ASC");

        if (query != null && query.moveToFirst()) {
            int relationIdIndex = query.getColumnIndex("fk_relation_id");
            do {
                int relationId = query.getInt(relationIdIndex);
                relationIds.add(relationId);
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        Map<Integer, MapLink> mapLinks = loadMapLinks(mapId, relationIds);

        double elapsedSeconds = (System.currentTimeMillis() - start) / 1000.f;
        String msg = "ProviderProxy.getMapLinks() took: " + elapsedSeconds;
        if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.WARN)) {
            Log.w(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg));
        }

        return mapLinks;
    }

    /**
     * Load maplinks relationships for the given set of relation id's for a map
     * 
     * @param mapId map id of the map to load from
     * @param relationIds relation id's to match
     * @return a map of maplink bean objects with the relation id's as keys
     */
    private Map<Integer, MapLink> loadMapLinks(int mapId, Set<Integer> relationIds) {
        Map<Integer, MapLink> mapLinks = new HashMap<Integer, MapLink>();

        // No query is made for an empty id set, so an empty map is returned without an empty IN
        // list.
        if (!relationIds.isEmpty()) {
            String[] projection = new String[] { "relation_id",
                    "type",
                    "ref", "role" };

            String selection = "fk_map_id=" + mapId + " AND "
                    + "relation_id IN(" + joinIds(relationIds) + ")";
            Cursor query = helper.query(MapDatabaseHelper.MapTable.RELATION_MEMBERS, projection, selection, null,
                    "relation_id ASC");

            if (query != null && query.moveToFirst()) {

                int relationIdIndex = query.getColumnIndex("relation_id");
                int typeIndex = query.getColumnIndex("type");
                int refIndex = query.getColumnIndex("ref");
                int roleIndex = query.getColumnIndex("role");

                do {
                    int relationId = query.getInt(relationIdIndex);
                    int ref = query.getInt(refIndex);

                    String type = query.getString(typeIndex);
                    String role = query.getString(roleIndex);
                    // One MapLink per relation id is filled in across that relation's member rows.
                    MapLink mapLink = mapLinks.get(relationId);
                    if (mapLink == null) {
                        mapLink = new MapLink();
                        mapLinks.put(relationId, mapLink);
                    }

                    // Rows with any other type or role are ignored. A link missing one of its rows
                    // keeps the MapLink default for that field.
                    if ("node".equals(type)) {
                        if ("source".equals(role)) {
                            mapLink.setSourceNode(ref);
                        } else if ("target".equals(role)) {
                            mapLink.setTargetNode(ref);
                        }
                    } else if ("map".equals(type)) {
                        mapLink.setTargetMap(ref);
                    }
                } while (query.moveToNext());
                query.close();
                query = null;
            } else if (query != null) {
                query.close();
            }
        }

        return mapLinks;
    }

    /**
     * Check if a map is found in the database
     * 
     * @param mapId id of the map to check for
     * @return {@code true} if the map was found, else {@code false}
     */
    public boolean mapExists(int mapId) {
        String[] projection = new String[] { "map_id" };
        String selection = "map_id=" + mapId;

        Cursor query = null;
        boolean result = false;
        // Any exception during the lookup is logged and reported as false. The finally block
        // closes the cursor on every path.
        try {
            query = helper.query(MapDatabaseHelper.MapTable.MAPS, projection, selection, null, null);
            if (query != null && query.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            logException("DatabaseProxy.mapExist() - ", e);
        } finally {
            if (query != null) {
                query.close();
                query = null;
            }
        }

        return result;
    }

    /**
     * Retrieve the floor id for the given map id
     * 
     * @param mapId id of the map to retrieve floor id from
     * @return floor id or -1 if not found
     */
    public int getMapFloorId(int mapId) {
        int floorId = -1;

        String[] projection = new String[] { "fk_floor_id" };
        String selection = "map_id=" + mapId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.MAPS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int column = query.getColumnIndex("fk_floor_id");
            // The floor id stays -1 when the map does not exist.
            floorId = query.getInt(column);

            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return floorId;
    }

    /**
     * Retrieve the building id for the given map id
     * 
     * @param mapId id of the map to retrieve building id from
     * @return building id or -1 if not found
     */
    public int getMapBuildingId(int mapId) {
        int buildingId = -1;

        String[] projection = new String[] { "fk_building_id" };
        String selection = "map_id=" + mapId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.MAPS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int column = query.getColumnIndex("fk_building_id");
            buildingId = query.getInt(column);

            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return buildingId;
    }

    /**
     * Retrieve the name of a given map from the database
     * 
     * @param mapId id of the map to retrieve name from
     * @return name of the map
     */
    public String getMapName(int mapId) {
        String name = null;

        String[] projection = new String[] { "name" };
        String selection = "map_id=" + mapId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.MAPS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int column = query.getColumnIndex("name");
            name = query.getString(column);
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return name;
    }

    /**
     * Check if a {@link StyleSheet} is found in the database
     * 
     * @param styleId id of the {@link StyleSheet} to check for
     * @return {@code true} if the style selected was found, else {@code false}
     */
    public boolean styleExists(int styleId) {
        String[] projection = new String[] { "style_id" };
        String selection = "style_id=" + styleId;

        Cursor query = null;
        boolean result = false;
        // Any exception is logged and reported as false. The cursor is closed in finally on every
        // path.
        try {
            query = helper.query(MapDatabaseHelper.MapTable.STYLE_DOCS, projection, selection, null, null);
            if (query != null && query.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
            logException("DatabaseProxy.styleExist() - ", e);
        } finally {
            if (query != null) {
                query.close();
                query = null;
            }
        }

        String msg = "DatabaseProxy.styleExist(): " + result;
        logMessage(msg);
        return result;
    }

    /**
     * Delete a specific {@link StyleSheet} from the database
     * 
     * @param styleId id of the {@link StyleSheet} to delete
     */
    public void deleteStyle(int styleId) {
        // All dependent style rows are keyed by fk_style_doc_id. The doc row itself is keyed by
        // style_id and is removed last.
        String selection = "fk_style_doc_id=" + styleId;
        helper.delete(MapDatabaseHelper.MapTable.STYLE_DOC_GENERAL_TAGS, selection);

        selection = "fk_style_doc_id=" + styleId;
        helper.delete(MapDatabaseHelper.MapTable.STYLE_ORDER, selection);

        selection = "fk_style_doc_id=" + styleId;
        helper.delete(MapDatabaseHelper.MapTable.STYLES, selection);

        selection = "fk_style_doc_id=" + styleId;
        helper.delete(MapDatabaseHelper.MapTable.STYLE_TAGS, selection);

        selection = "style_id=" + styleId;
        helper.delete(MapDatabaseHelper.MapTable.STYLE_DOCS, selection);
    }

    /**
     * Insert a new {@link StyleSheet} object into the database
     * 
     * @param styleId id of the {@link StyleSheet}
     * @param name name of the {@link StyleSheet}
     * @param lastUpdated time stamp of when the {@link StyleSheet} was last updated
     */
    public void insertStyleDoc(int styleId, String name, long lastUpdated) {
        ContentValues cv = new ContentValues();
        cv.put("style_id", styleId);
        cv.put("last_updated", lastUpdated);
        // A style doc inserted without a name gets no name value.
        if (name != null) {
            cv.put("name", name);
        }
        // An insert failure is logged and not passed to the caller.
        try {
            helper.insert(MapDatabaseHelper.MapTable.STYLE_DOCS, cv);
        } catch (SQLException e) {
            logException("ProviderProxy.insertStyleDoc()", e);
        }
    }

    /**
     * Insert the order of the styles in a {@link StyleSheet} into the database
     * 
     * @param styleId id of the {@link StyleSheet} to insert the order for
     * @param styleOrder list of styles in the order they are specified in the {@link StyleSheet}
     */
    public void insertStyleOrder(int styleId, ArrayList<String> styleOrder) {
        ContentValues[] values = new ContentValues[styleOrder.size()];

        int counter = 0;
        for (String key : styleOrder) {
            ContentValues cv = new ContentValues();
            cv.put("fk_style_doc_id", styleId);
            cv.put("key", key);
            // order_number is the list position, 0 to n-1. Example: ["a","b"] gives 0 and 1, and
            // getStyleOrder sorts on it to restore the list.
            cv.put("order_number", counter);

            values[counter] = cv;
            counter++;
        }

        helper.bulkInsert(MapDatabaseHelper.MapTable.STYLE_ORDER, values);
    }

    /**
     * Insert a set of {@link StyleSheet} specific tags into the database
     * 
     * @param styleId id of the {@link StyleSheet}
     * @param generalTags tags to insert into the database
     */
    public void insertStyleGeneralTags(int styleId, Map<String, Integer> generalTags) {
        ContentValues[] values = new ContentValues[generalTags.keySet().size()];

        int counter = 0;
        for (Map.Entry<String, Integer> entry : generalTags.entrySet()) {
            ContentValues cv = new ContentValues();
            cv.put("fk_style_doc_id", styleId);
            cv.put("key", entry.getKey());
            cv.put("color", entry.getValue());

            values[counter] = cv;
            counter++;
        }

        helper.bulkInsert(MapDatabaseHelper.MapTable.STYLE_DOC_GENERAL_TAGS, values);
    }

    /**
     * Insert style definitions specified in a {@link StyleSheet} into the database
     * 
     * @param styleId id of the {@link StyleSheet} to insert the rules for
     * @param styleDefinitions {@link Style} definitions to insert
     */
    public void insertStyles(int styleId, HashMap<String, HashMap<String, Style>> styleDefinitions) {
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        ArrayList<HashMap<String, String>> stylesTags = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, Integer>> stylesColors = new ArrayList<HashMap<String, Integer>>();

        for (String key : styleDefinitions.keySet()) {
            HashMap<String, Style> styleDefs = styleDefinitions.get(key);
            for (Style style : styleDefs.values()) {
                ContentValues cv = new ContentValues();
                cv.put("fk_style_doc_id", styleId);
                cv.put("key", style.getKey());
                cv.put("value", style.getValue());
                // Tags and colors are appended in the same order as the STYLES rows. Index i in
                // stylesTags, stylesColors and values therefore all describe the same style.
                stylesTags.add(style.getTags());
                stylesColors.add(style.getColors());

                values.add(cv);
            }
        }

        ContentValues[] stylesValues = new ContentValues[values.size()];

        values.toArray(stylesValues);

        // The loop below pairs the i-th returned row id with the i-th entry of stylesTags and
        // stylesColors. It relies on the ids coming back in the same order as stylesValues.
        long[] rowIds = helper.bulkInsert(MapDatabaseHelper.MapTable.STYLES, stylesValues);

        ArrayList<ContentValues> allStyleTags = new ArrayList<ContentValues>();
        int index = 0;
        for (long rowId : rowIds) {
            HashMap<String, String> tags = stylesTags.get(index);
            for (Map.Entry<String, String> entry : tags.entrySet()) {
                ContentValues cv = new ContentValues();
                cv.put("fk_style_doc_id", styleId);
                cv.put("fk_style_id", rowId); // Foreign key to the style
                cv.put("key", entry.getKey());
                cv.put("value", entry.getValue());

                allStyleTags.add(cv);
            }

            HashMap<String, Integer> colors = stylesColors.get(index);
            // Colors go into STYLE_TAGS alongside ordinary tags. getStyles tells them apart with
            // StyleSheet.isColorKey and parses the value back with Integer.valueOf, so a color key
            // must pass isColorKey.
            for (Map.Entry<String, Integer> entry : colors.entrySet()) {
                ContentValues cv = new ContentValues();
                cv.put("fk_style_doc_id", styleId);
                cv.put("fk_style_id", rowId); // Foreign key to the style
                cv.put("key", entry.getKey());
                cv.put("value", entry.getValue());

                allStyleTags.add(cv);
            }

            index++;
        }

        ContentValues[] styleTagsValues = new ContentValues[allStyleTags.size()];

        allStyleTags.toArray(styleTagsValues);

        helper.bulkInsert(MapDatabaseHelper.MapTable.STYLE_TAGS, styleTagsValues);
    }

    /**
     * Load the rule order of a specified {@link StyleSheet}
     * 
     * @param styleId id of the {@link StyleSheet} to retrieve style order from
     * @return a list of rule names that corresponds to the order styles are executed in in the
     *         {@link StyleSheet}
     */
    public ArrayList<String> getStyleOrder(int styleId) {
        ArrayList<String> styleOrder = new ArrayList<String>();

        String[] projection = new String[] { "key" };
        String selection = "fk_style_doc_id=" + styleId;

        // Sorting on order_number restores the order given to insertStyleOrder.
        Cursor query = helper.query(MapDatabaseHelper.MapTable.STYLE_ORDER, projection, selection, null,
                "order_number ASC");
        if (query != null && query.moveToFirst()) {
            int keyIndex = query.getColumnIndex("key");
            do {
                String key = query.getString(keyIndex);
                styleOrder.add(key);
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return styleOrder;
    }

    /**
     * Get all tags specific to a specific {@link StyleSheet} from the database
     * 
     * @param styleId id of the {@link StyleSheet} to retrieve tags for
     * @return a collection of tags, keyed by name
     */
    public HashMap<String, Integer> getStyleGeneralTags(int styleId) {
        HashMap<String, Integer> generalTags = new HashMap<String, Integer>();

        String[] projection = new String[] { "key",
                "color" };
        String selection = "fk_style_doc_id=" + styleId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.STYLE_DOC_GENERAL_TAGS, projection, selection,
                null, null);
        if (query != null && query.moveToFirst()) {
            int keyIndex = query.getColumnIndex("key");
            int colorIndex = query.getColumnIndex("color");
            do {
                String key = query.getString(keyIndex);
                int color = query.getInt(colorIndex);
                generalTags.put(key, color);
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return generalTags;
    }

    /**
     * Load all {@link Style} rules for a specified {@link StyleSheet}
     * 
     * @param styleId id of the {@link StyleSheet} to retrieve {@link Style} rules from
     * @return a collection of {@link Style} rules with their tags and colors
     */
    public Collection<Style> getStyles(int styleId) {
        HashMap<Integer, Style> map = new HashMap<Integer, Style>();
        String[] projection = new String[] { "_id",
                "key", "value" };
        String selection = "fk_style_doc_id=" + styleId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.STYLES, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int idIndex = query.getColumnIndex("_id");
            int keyIndex = query.getColumnIndex("key");
            int valueIndex = query.getColumnIndex("value");

            do {
                int id = query.getInt(idIndex);
                String key = query.getString(keyIndex);
                String value = query.getString(valueIndex);
                Style style = new Style(key, value);
                map.put(id, style);
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        projection = new String[] { "fk_style_id", "key",
                "value" };
        selection = "fk_style_doc_id=" + styleId;

        query = helper.query(MapDatabaseHelper.MapTable.STYLE_TAGS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int idIndex = query.getColumnIndex("fk_style_id");
            int keyIndex = query.getColumnIndex("key");
            int valueIndex = query.getColumnIndex("value");

            do {
                int styleRowId = query.getInt(idIndex);
                String key = query.getString(keyIndex);
                String value = query.getString(valueIndex);
                // The tag rows join to styles on fk_style_id = STYLES._id, which is the row id
                // stored by insertStyles. Tag rows whose style row is absent are ignored.
                Style style = map.get(styleRowId);
                if (style != null) {
                    if (StyleSheet.isColorKey(key)) {
                        // Integer.valueOf throws NumberFormatException if a color-keyed row holds
                        // non-numeric text.
                        style.addColor(key, Integer.valueOf(value));
                    } else {
                        style.addTag(key, value);
                    }
                }

            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        // The returned values come in hash order, not stylesheet order. getStyleOrder supplies
        // that order.
        return map.values();
    }

    /**
     * Check if {@link Floor} can be found in the database
     * 
     * @param buildingId building id of the {@link Floor} to find
     * @param floorId floor id of the {@link Floor} to find
     * @return {@code true} if the floor selected was found, else {@code false}
     */
    public boolean floorExists(int buildingId, int floorId) {
        String[] projection = new String[] { "floor_id" };
        String selection = "floor_id=" + floorId + " AND "
                + "fk_building_id=" + buildingId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.FLOORS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            query.close();
            query = null;
            return true;
        } else if (query != null) {
            query.close();
        }

        return false;
    }

    /**
     * Update an existing floor
     * 
     * @param buildingId building id of the {@link Floor} to update
     * @param floorId floor id of the {@link Floor} to update
     * @param name the new name of the {@link Floor}
     * @return {@code true} if the row was updated, {@code false} if the row did not exist or no
     *         write access
     */
    public boolean updateFloor(int buildingId, int floorId, String name) {
        ContentValues values = new ContentValues();
        // A null name is written as NULL.
        values.put("name", name);

        String whereClause = "floor_id=" + floorId + " AND "
                + "fk_building_id=" + buildingId;
        if (helper.update(MapDatabaseHelper.MapTable.FLOORS, values, whereClause) > 0) {
            return true;
        }

        return false;
    }

    /**
     * Retrieve the time stamp of when a map was last updated
     * 
     * @param mapId id of the map
     * @return the time stamp, or 0 if the map was not found
     */
    public long getMapLastUpdated(int mapId) {
        // The default of 0 is returned when the map has no row.
        long lastUpdated = 0;

        String[] projection = new String[] { "last_updated" };
        String selection = "map_id=" + mapId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.MAPS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int column = query.getColumnIndex("last_updated");
            lastUpdated = query.getLong(column);
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return lastUpdated;
    }

    /**
     * Retrieve the time stamp of when a {@link StyleSheet} was last updated
     * 
     * @param styleId id of the {@link StyleSheet}
     * @return the time stamp, or 0 if the style was not found
     */
    public long getStyleLastUpdated(int styleId) {
        long lastUpdated = 0;

        String[] projection = new String[] { "last_updated" };
        String selection = "style_id=" + styleId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.STYLE_DOCS,
                projection, selection, null, null);
        if (query != null && query.moveToFirst()) {
            int column = query.getColumnIndex("last_updated");
            lastUpdated = query.getLong(column);
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return lastUpdated;
    }

    /**
     * Get a list of available maps in the database
     * 
     * @return a collection of {@link MapDescription} objects
     */
    public List<MapDescription> getMaps() {
        List<MapDescription> mapDescriptions = new ArrayList<MapDescription>();

        String[] projection = new String[] { "name",
                "fk_floor_id", "map_id",
                "last_updated", "fk_building_id" };

        Cursor query = helper.query(MapDatabaseHelper.MapTable.MAPS, projection, null, null, null);
        if (query != null && query.moveToFirst()) {
            do {
                // These column indexes follow the projection order above and must change with it.
                String name = query.getString(0);
                int floorId = query.getInt(1);
                int mapId = query.getInt(2);
                long lastUpdated = query.getLong(3);
                int buildingId = query.getInt(4);
                mapDescriptions.add(new MapDescription(mapId,
                        name, lastUpdated, buildingId, floorId, -1));
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return mapDescriptions;
    }

    /**
     * Insert a set of node tags into the database
     * 
     * @param mapId id of the map the tags should be applied to
     * @param nodesTags tags to insert, keyed by the node id they apply to
     */
    public void insertNodeTags(int mapId, Map<Integer, HashMap<String, String>> nodesTags) {
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();

        for (int id : nodesTags.keySet()) {
            HashMap<String, String> tags = nodesTags.get(id);
            for (String key : tags.keySet()) {
                String value = tags.get(key);
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                cv.put("fk_node_id", id);
                cv.put("fk_map_id", mapId);
                values.add(cv);
            }
        }

        ContentValues nodeTagArray[] = toValuesArray(values);
        helper.bulkInsert(MapDatabaseHelper.MapTable.NODE_TAGS, nodeTagArray);
    }

    /**
     * Get all node tags for a specified map
     * 
     * @param mapId id of the map to retrieve node tags from
     * @return a map of node tags
     */
    public Map<Integer, HashMap<String, String>> getNodeTags(int mapId) {
        Map<Integer, HashMap<String, String>> tags = new HashMap<Integer, HashMap<String, String>>();

        String[] projection = new String[] { "key",
                "value", "fk_node_id" };
        String selection = "fk_map_id=" + mapId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.NODE_TAGS, projection, selection, null,
                "fk_node_id ASC");
        if (query != null && query.moveToFirst()) {
            int keyIndex = query.getColumnIndex("key");
            int valueIndex = query.getColumnIndex("value");
            int nodeIdIndex = query.getColumnIndex("fk_node_id");

            do {
                int nodeId = query.getInt(nodeIdIndex);
                String key = query.getString(keyIndex);
                String value = query.getString(valueIndex);

                HashMap<String, String> nodeTags = tags.get(nodeId);
                if (nodeTags == null) {
                    nodeTags = new HashMap<String, String>();
                    tags.put(nodeId, nodeTags);
                }
                // Tags are grouped through the map lookup, so the ORDER BY is not needed for
                // correctness. A repeated key keeps the later value.
                nodeTags.put(key, value);

            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return tags;
    }

    /**
     * Get the available buildings in the database
     * 
     * @return a collection of {@link BuildingDescription} objects
     */
    public List<BuildingDescription> getBuildings() {
        ArrayList<BuildingDescription> buildingDescriptions = new ArrayList<BuildingDescription>();

        String[] projection = new String[] { "building_id",
                "name",
                "description", "latitude",
                "longitude" };

        Cursor query = helper.query(MapDatabaseHelper.MapTable.BUILDINGS, projection, null, null, null);
        if (query != null && query.moveToFirst()) {
            do {
                // These column indexes follow the projection order above.
                int id = query.getInt(0);
                String name = query.getString(1);
                String description = query.getString(2);
                double latitude = query.getDouble(3);
                double longitude = query.getDouble(4);
                buildingDescriptions.add(new BuildingDescription(name,
                        description, id, latitude, longitude));
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return buildingDescriptions;
    }

    /**
     * Get a building from the database
     * 
     * @param buildingId id of the {@link Building} to retrieve from the database
     * @return a {@link BuildingDescription} object
     */
    public BuildingDescription getBuilding(int buildingId) {
        BuildingDescription building = null;
        String[] projection = new String[] { "building_id",
                "name",
                "description", "latitude",
                "longitude" };
        String selection = "building_id=" + buildingId;

        Cursor query = helper.query(MapDatabaseHelper.MapTable.BUILDINGS, projection, selection, null, null);
        if (query != null && query.moveToFirst()) {

            String name = query.getString(1);
            String description = query.getString(2);
            double latitude = query.getDouble(3);
            double longitude = query.getDouble(4);
            // The id passed to the constructor is the argument, not column 0.
            building = new BuildingDescription(name,
                    description, buildingId, latitude, longitude);

            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return building;
    }

    /**
     * Get maps available for a given building
     * 
     * @param buildingId id of the building to get map data for
     * @return a list of map data objects
     */
    public List<MapDescription> getMapsForBuilding(int buildingId) {
        List<MapDescription> mapDescriptions = new ArrayList<MapDescription>();

        String[] projection = new String[] { "name",
                "fk_floor_id", "map_id",
                "last_updated", "fk_building_id" };

        String selection = "fk_building_id=?";
        // The building id is bound as an argument rather than written into the SQL.
        String[] selectionArgs = { buildingId + "" };
        Cursor query = helper.query(MapDatabaseHelper.MapTable.MAPS,
                projection, selection, selectionArgs, null);
        if (query != null && query.moveToFirst()) {
            do {
                String name = query.getString(0);
                int floorId = query.getInt(1);
                int mapId = query.getInt(2);
                long lastUpdated = query.getLong(3);
                int mapBuildingId = query.getInt(4);
                mapDescriptions.add(new MapDescription(mapId,
                        name, lastUpdated, mapBuildingId, floorId, -1));
            } while (query.moveToNext());
            query.close();
            query = null;
        } else if (query != null) {
            query.close();
        }

        return mapDescriptions;
    }

    /**
     * Retrieve the size of the database
     * 
     * @return size of the database in bytes, or -1 on failure
     */
    public long getDatabaseSize() {
        SQLiteDatabase readableDatabase;
        try {
            readableDatabase = helper.getReadableDatabase();
            long pageCount = DatabaseUtils.longForQuery(
                    readableDatabase,
                    "PRAGMA page_count", null);
            // Size is page size times page count. Example: 4096-byte pages times 250 pages is
            // 1,024,000 bytes.
            long size = readableDatabase.getPageSize() * pageCount;

            readableDatabase.close();

            return size;
        } catch (SQLiteException e) {
            logException("DatabaseProxy.getDatabaseSize()", e);
            // -1 signals that the size could not be read.
            return -1;
        }

    }

    /**
     * Logs a message if the ERROR level is loggable
     * 
     * @param msg message to log
     */
    public static void logMessage(String msg) {
        // Log.isLoggable passes ERROR and WARN at the default INFO threshold. VERBOSE passes only
        // when the tag's level has been lowered.
        if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.ERROR)) {
            Log.i(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg));
        }
    }

    /**
     * Logs a message if the VERBOSE level is loggable
     * 
     * @param msg message to log
     */
    public static void logVerbose(String msg) {
        if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.VERBOSE)) {
            Log.v(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg));
        }
    }

    /**
     * Logs a message if the WARN level is loggable
     * 
     * @param msg message to log
     */
    public static void logWarning(String msg) {
        if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.WARN)) {
            Log.w(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg));
        }
    }

    /**
     * Log an error message to the logcat if the ERROR level is loggable
     * 
     * @param msg error message to log
     */
    public static void logError(String msg) {
        if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.ERROR)) {
            Log.e(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg));
        }
    }

    /**
     * Log an exception message and stack trace to the logcat if the ERROR level is loggable
     * 
     * @param msg message to log
     * @param e exception to generate stack trace from
     */
    public static void logException(String msg, Throwable e) {
        if (Log.isLoggable(INDOOR_MAPS_LOG_TAG, Log.ERROR)) {
            Log.e(INDOOR_MAPS_LOG_TAG, formatLogMessage(msg), e);
        }
    }

    /**
     * Preceeds messages with the current thread name to allow for easier debugging in multi-thread
     * environments
     * 
     * @param msg message to format
     * @return the formatted log message
     */
    private static String formatLogMessage(String msg) {
        // Example: thread "main" with message "x" gives "main: x".
        StringBuilder sb = new StringBuilder(Thread.currentThread().getName());
        sb.append(": ").append(msg);

        return sb.toString();
    }
}
