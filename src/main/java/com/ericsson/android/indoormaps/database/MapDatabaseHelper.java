/*
 * Creates and manages one SQLite database file holding map geometry (buildings, floors, maps,
 * nodes, ways, relations and their tags) and styling data, and gives callers query, insert, bulk
 * insert, delete and update operations chosen by the MapTable enum. SQLiteOpenHelper opens the
 * file on the first getReadableDatabase or getWritableDatabase call; at that point onCreate builds
 * all fifteen tables for a new file, and onUpgrade drops them and rebuilds them. Each public
 * operation maps the enum to a fixed table name in its own switch, so each operation accepts a
 * different subset of tables and throws IllegalArgumentException for the rest. Queries go through
 * SQLiteQueryBuilder with the static projection maps at the end of the class, which turn requested
 * column names into SQL expressions such as rowid AS _id. All operations share the one connection
 * the helper caches, and close releases it.
 */
package com.ericsson.android.indoormaps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a special class that is used for communication with the database
 * system. It includes projection maps for the map tables in the database.
 * 
 */
public final class MapDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Package-private, so only code in this package can build the helper; the database file is not
     * opened here.
     */
    MapDatabaseHelper(Context context) {
        // A null cursor factory selects the default cursor, and the version 1 is the number
        // compared with the stored one to decide between onCreate and onUpgrade.
        super(context, "indoor_maps.db", null, 1);
    }

    /**
     * Method that is called when the database is first created. This is
     * supposed to create all the tables needed by the database, setting all
     * primary keys and field restrictions.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        MapDatabase.logMessage("IndoorMapsProvider.DatabaseHelper.onCreate()");

        // MessageFormat substitutes the arguments by index, so this becomes CREATE TABLE buildings
        // (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, building_id INTEGER NOT NULL UNIQUE,
        // name TEXT, ...); the templates must stay free of single quotes, which MessageFormat
        // treats as escapes.
        String buildingsTable = MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, {2} INTEGER NOT NULL UNIQUE, {3} TEXT, {4} TEXT, {5} REAL, {6} REAL)",
                "buildings", "_id", "building_id", "name", "description", "latitude", "longitude");
        MapDatabase.logVerbose(buildingsTable);
        // Tables are created one statement at a time; an SQLException from any statement leaves
        // onCreate early and the tables after it are not created.
        database.execSQL(buildingsTable);

        // UNIQUE(floor_id, fk_building_id) makes floor ids unique only within a building: floor 1
        // of building 10 and floor 1 of building 11 can both exist, but a second floor 1 of
        // building 10 is rejected.
        String floorsTable = MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL, {4} TEXT, UNIQUE({2}, {3}), FOREIGN KEY({3}) REFERENCES {5}({6}))",
                "floors", "_id", "floor_id", "fk_building_id", "name", "buildings", "building_id");
        MapDatabase.logVerbose(floorsTable);
        database.execSQL(floorsTable);

        // Placeholders are not in order here: {8} expands to fk_building_id, so a map is unique by
        // the triple (map_id, fk_floor_id, fk_building_id) and its building column references
        // buildings(building_id).
        String maps = MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL,{8} INTEGER NOT NULL, {4} TEXT, {7} INTEGER, UNIQUE({2}, {3}, {8}) FOREIGN KEY({3}) REFERENCES {5}({6}), FOREIGN KEY({8}) REFERENCES buildings(building_id))",
                "maps", "_id", "map_id", "fk_floor_id", "name", "floors", "floor_id", "last_updated", "fk_building_id");
        MapDatabase.logVerbose(maps);
        database.execSQL(maps);

        // A node has no _id column; its key is the pair (node_id, fk_map_id), so the same node id
        // can appear once per map.
        String createNodes = MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER NOT NULL , {2} INTEGER NOT NULL ,{3} FLOAT, {4} FLOAT, FOREIGN KEY({2}) REFERENCES {5}({6}), PRIMARY KEY ({1}, {2}))",
                "nodes", "node_id", "fk_map_id", "x", "y", "maps", "map_id");
        MapDatabase.logVerbose(createNodes);
        database.execSQL(createNodes);

        String createWays = MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER NOT NULL , {2} INTEGER NOT NULL, FOREIGN KEY({2}) REFERENCES {3}({4}) PRIMARY KEY ({1}, {2}))",
                "ways", "way_id", "fk_map_id", "maps", "map_id");
        MapDatabase.logVerbose(createWays);
        database.execSQL(createWays);

        // node_order is part of the primary key, so one node can appear more than once in a way as
        // long as each appearance has a different position.
        String createWayNodes = MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER NOT NULL , {2} INTEGER NOT NULL , {3} INTEGER NOT NULL , {4} INTEGER NOT NULL ,  FOREIGN KEY({2}) REFERENCES {5}({6}), FOREIGN KEY({3}) REFERENCES {7}({8}) ,  FOREIGN KEY({4}) REFERENCES {9}(map_id) ,  PRIMARY KEY ({1} , {2} , {3} , {4})) ",
                "way_nodes", "node_order", "fk_way_id", "fk_node_id", "fk_map_id", "ways", "way_id", "nodes", "node_id",
                "maps");
        MapDatabase.logVerbose(createWayNodes);
        database.execSQL(createWayNodes);

        // A way tag is unique by (key, fk_way_id, fk_map_id): a way carries one value per key
        // within a map, and a second row with the same key is rejected.
        String createWayTags = MessageFormat.format(
                "CREATE TABLE {0} ({1} TEXT NOT NULL, {2} TEXT NOT NULL, {3} INTEGER NOT NULL , {4} INTEGER NOT NULL , UNIQUE({1}, {3}, {4}))",
                "way_tags", "key", "value", "fk_way_id", "fk_map_id");
        MapDatabase.logVerbose(createWayTags);
        database.execSQL(createWayTags);

        String createNodeTags = MessageFormat.format(
                "CREATE TABLE {0} ({1} TEXT NOT NULL, {2} TEXT NOT NULL, {3} INTEGER NOT NULL , {4} INTEGER NOT NULL , FOREIGN KEY({3}) REFERENCES {5}({6}), FOREIGN KEY({4}) REFERENCES {7}({8}), PRIMARY KEY ({1}, {3}, {4}))",
                "node_tags", "key", "value", "fk_node_id", "fk_map_id", "nodes", "node_id", "maps", "map_id");
        MapDatabase.logVerbose(createNodeTags);
        database.execSQL(createNodeTags);

        // relation_tags references relation_members, which is created after it; SQLite accepts a
        // foreign key naming a table that does not exist yet, so this order works.
        String createRelationTags = MessageFormat.format(
                "CREATE TABLE relation_tags ({0} TEXT NOT NULL, {1} TEXT NOT NULL, {2} INTEGER NOT NULL , {3} INTEGER NOT NULL , FOREIGN KEY({2}) REFERENCES {4}({5}), FOREIGN KEY({3}) REFERENCES {6}({7}), PRIMARY KEY ({0}, {2}, {3}))",
                "key", "value", "fk_relation_id", "fk_map_id", "relation_members", "relation_id", "maps", "map_id");
        MapDatabase.logVerbose(createRelationTags);
        database.execSQL(createRelationTags);

        String createRelationMembers = MessageFormat.format(
                "CREATE TABLE relation_members ({0} TEXT NOT NULL, {1} INTEGER NOT NULL, {2} TEXT NOT NULL, {3} INTEGER NOT NULL , {4} INTEGER NOT NULL , FOREIGN KEY({4}) REFERENCES {5}({6}), PRIMARY KEY ({0}, {1}, {2}, {3}, {4}))",
                "type", "ref", "role", "relation_id", "fk_map_id", "maps", "map_id");
        MapDatabase.logVerbose(createRelationMembers);
        database.execSQL(createRelationMembers);

        // style_id is a plain integer primary key with no AUTOINCREMENT, so callers supply it, and
        // insert requires it.
        String createStyleDocs = MessageFormat.format(
                "CREATE TABLE style_docs ({0} INTEGER PRIMARY KEY NOT NULL, {1} TEXT, {2} INTEGER NOT NULL)",
                "style_id", "name", "last_updated");
        MapDatabase.logVerbose(createStyleDocs);
        database.execSQL(createStyleDocs);

        String createStyleOrder = MessageFormat.format(
                "CREATE TABLE style_order ({0} INTEGER NOT NULL, {1} INTEGER NOT NULL, {2} TEXT NOT NULL, PRIMARY KEY ({0}, {1}, {2}), FOREIGN KEY({0}) REFERENCES {3}({4}))",
                "fk_style_doc_id", "order_number", "key", "style_docs", "style_id");
        MapDatabase.logVerbose(createStyleOrder);
        database.execSQL(createStyleOrder);

        String createStyleDocGeneralTags = MessageFormat.format(
                "CREATE TABLE style_doc_general_tags ({0} INTEGER NOT NULL, {1} TEXT NOT NULL, {2} INTEGER NOT NULL, FOREIGN KEY({0}) REFERENCES {3}({4}), PRIMARY KEY ({0}, {1}))",
                "fk_style_doc_id", "key", "color", "style_docs", "style_id");
        MapDatabase.logVerbose(createStyleDocGeneralTags);
        database.execSQL(createStyleDocGeneralTags);

        // Here {5} is _id, an autoincremented key that style_tags references through fk_style_id,
        // while (fk_style_doc_id, key, value) must stay unique.
        String createStyle = MessageFormat.format(
                "CREATE TABLE styles ({5} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ,{0} INTEGER NOT NULL, {3} TEXT NOT NULL, {4} TEXT NOT NULL, FOREIGN KEY({0}) REFERENCES {1}({2}), UNIQUE ({0}, {3}, {4}))",
                "fk_style_doc_id", "style_docs", "style_id", "key", "value", "_id");
        MapDatabase.logVerbose(createStyle);
        database.execSQL(createStyle);

        // Tracing the indices, {0} fk_style_id references {6}({7}) = styles(_id) and {3}
        // fk_style_doc_id references {4}({5}) = style_docs(style_id).
        String createStyleTags = MessageFormat.format(
                "CREATE TABLE style_tags ({0} INTEGER NOT NULL, {3} INTEGER NOT NULL, {1} TEXT NOT NULL, {2} TEXT NOT NULL, FOREIGN KEY({0}) REFERENCES {6}({7}), FOREIGN KEY({3}) REFERENCES {4}({5}), PRIMARY KEY ({0}, {3}, {1}))",
                "fk_style_id", "key", "value", "fk_style_doc_id", "style_docs", "style_id", "styles", "_id");
        MapDatabase.logVerbose(createStyleTags);
        database.execSQL(createStyleTags);

    }

    /**
     * Method that is called when an update of the database is done. This drops
     * all tables and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Wipe database
        database.execSQL("DROP TABLE IF EXISTS way_tags");
        // Drops are all IF EXISTS, so a table missing from the old file does not stop the wipe.
        database.execSQL("DROP TABLE IF EXISTS way_nodes");
        database.execSQL("DROP TABLE IF EXISTS node_tags");
        database.execSQL("DROP TABLE IF EXISTS nodes");
        database.execSQL("DROP TABLE IF EXISTS ways");
        database.execSQL("DROP TABLE IF EXISTS maps");
        database.execSQL("DROP TABLE IF EXISTS floors");
        database.execSQL("DROP TABLE IF EXISTS buildings");
        database.execSQL("DROP TABLE IF EXISTS relation_members");
        database.execSQL("DROP TABLE IF EXISTS relation_tags");
        database.execSQL("DROP TABLE IF EXISTS style_doc_general_tags");
        database.execSQL("DROP TABLE IF EXISTS style_docs");
        database.execSQL("DROP TABLE IF EXISTS style_order");
        database.execSQL("DROP TABLE IF EXISTS style_tags");
        database.execSQL("DROP TABLE IF EXISTS styles");
        // oldVersion and newVersion are not read, so any version change deletes every stored map
        // and style row before the empty tables are rebuilt.
        onCreate(database);
    }

    /**
     * Used to open the the database when a client wants to communicate with it.
     */

    @Override
    public void onOpen(final SQLiteDatabase db) {
        MapDatabase.logVerbose("DatabaseHelper.open()");
        // The base class handles the opened database; only the log line is added here.
        super.onOpen(db);
    }

    /**
     * Method thats called when a client wants to query the database. Supplies
     * possible filters for the search as well as a possibility to sort the data
     * 
     * @param table
     *            enum that specifies what table the client wants to search in
     * @param projection
     *            array which includes whatever the client wants to retrieve
     * @param selection
     *            string that is used to filter the result
     * @param selectionArgs
     *            array to substitute any of the filter elements
     * @param sortOrder
     *            a string representing in wich order the data should be
     *            supplied.
     * @return when successfull a pointer to the querys result will be returned.
     *         Otherwise an exception is thrown.
     * @throws IllegalArgumentException
     *             If the entered table isn't represented in the database.
     */
    public Cursor query(MapTable table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A new builder per call keeps one query's table and projection map from leaking into the
        // next.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Only the join case sets a GROUP BY; every single-table query leaves it null.
        String groupBy = null;
        String orderBy;
        switch (table) {
        case NODES:
            orderBy = "node_id ASC";
            qb.setTables("nodes");
            // With a projection map set, SQLiteQueryBuilder translates each requested column name
            // through the map, so asking for _id on nodes selects rowid AS _id.
            qb.setProjectionMap(nodeProjection);
            break;
        case WAY_TAGS:
            orderBy = "fk_way_id ASC";
            qb.setTables("way_tags");
            qb.setProjectionMap(wayTagProjection);
            break;
        case BUILDINGS:
            orderBy = "building_id ASC";
            qb.setTables("buildings");
            qb.setProjectionMap(buildingProjection);
            break;
        case FLOORS:
            orderBy = "floor_id ASC";
            qb.setTables("floors");
            qb.setProjectionMap(floorProjection);
            break;
        case WAYS:
            orderBy = "way_id ASC";
            qb.setTables("ways");
            qb.setProjectionMap(wayProjection);
            break;
        case WAY_NODES:
            orderBy = "node_order ASC";
            qb.setTables("way_nodes");
            qb.setProjectionMap(wayNodeProjection);
            break;
        case NODE_TAGS:
            orderBy = "fk_node_id ASC";
            qb.setTables("node_tags");
            qb.setProjectionMap(nodeTagProjection);
            break;
        case RELATION_TAGS:
            orderBy = "fk_relation_id ASC";
            qb.setTables("relation_tags");
            qb.setProjectionMap(relationTagProjection);
            break;
        case RELATION_MEMBERS:
            orderBy = "relation_id ASC";
            qb.setTables("relation_members");
            qb.setProjectionMap(relationMemberProjection);
            break;
        case MAPS:
            orderBy = "map_id ASC";
            qb.setTables("maps");
            qb.setProjectionMap(mapProjection);
            break;
        case STYLE_DOCS:
            orderBy = "name ASC";
            qb.setTables("style_docs");
            // The style tables get no projection map, so requested column names go to SQL exactly
            // as given and no rowid-based _id is added.
            break;
        case STYLE_ORDER:
            orderBy = "order_number ASC";
            qb.setTables("style_order");
            break;
        case STYLE_DOC_GENERAL_TAGS:
            orderBy = "fk_style_doc_id ASC";
            qb.setTables("style_doc_general_tags");
            break;
        case STYLES:
            orderBy = "fk_style_doc_id ASC";
            qb.setTables("styles");
            break;
        case STYLE_TAGS:
            // This default names fk_style_id twice; it is used only when sortOrder is null or
            // empty.
            orderBy = "fk_style_id, fk_style_id ASC";
            qb.setTables("style_tags");
            break;
        case FLOORS_MAPS_JOIN:
            orderBy = "maps.name";
            // The join matches both floor id and building id because floor ids are unique only
            // within a building; matching on floor id alone would pair a map with same-numbered
            // floors of other buildings.
            String tables = "maps JOIN floors ON (maps.fk_floor_id = floors.floor_id"
                    + " AND maps.fk_building_id = floors.fk_building_id)";
            // Grouping by floor and building yields one row per floor with maps, so the map
            // columns in each row come from one of that floor's maps and the rows are ordered by
            // map name.
            groupBy = "floors.floor_id, floors.fk_building_id";
            qb.setProjectionMap(floorMapsJoinProjection);
            qb.setTables(tables);
            break;
        default:
            // Every enum constant has a case above, so this branch is reached only if a constant
            // is added without a matching case.
            throw new IllegalArgumentException("Unknown projection " + table);
        }

        // A caller's non-empty sortOrder replaces the default completely: for NODES, "x DESC"
        // sorts only by x, and null or "" keeps "node_id ASC".
        if (!TextUtils.isEmpty(sortOrder))
            orderBy = sortOrder;

        // The helper caches the open database, so repeated queries reuse one connection instead of
        // reopening the file.
        SQLiteDatabase dbi = this.getReadableDatabase();

        // The HAVING argument is null, so groupBy only has an effect for FLOORS_MAPS_JOIN; the
        // returned cursor belongs to the caller, who must close it.
        return qb.query(dbi, projection, selection, selectionArgs, groupBy, null, orderBy);
    }

    /**
     * Method called when a client wants to add new data to the database.
     * 
     * @param table
     *            enum that specifies in what table the client wants to insert
     *            the data
     * @param values
     *            which specifies what the insertion should be composed of
     * @return the row id of the inserted row
     */
    public long insert(MapTable table, ContentValues values) throws IllegalArgumentException, SQLException {
        // Each case sets rowId only after its required keys are present; a missing key breaks out
        // of the switch and ends in the SQLException at the bottom.
        long rowId;
        if (values == null)
            throw new IllegalArgumentException("values is null");
        // The writable database is opened before the table is checked, so even an unsupported
        // table opens the file first.
        SQLiteDatabase dbi = this.getWritableDatabase();
        switch (table) {
        case NODES:
            if (!values.containsKey("node_id"))
                break;
            if (!values.containsKey("fk_map_id"))
                break;
            if (!values.containsKey("x"))
                break;
            if (!values.containsKey("y"))
                break;
            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so a
            // duplicate (node_id, fk_map_id) pair falls through to the SQLException.
            rowId = dbi.insert("nodes", "x", values);
            // Rowids assigned by SQLite start at 1, so a positive value means the row was stored.
            if (rowId > 0)
                return rowId;
            break;
        case WAY_TAGS:
            if (!values.containsKey("fk_way_id"))
                break;
            if (!values.containsKey("key"))
                break;
            if (!values.containsKey("value"))
                break;
            if (!values.containsKey("fk_map_id"))
                break;
            rowId = dbi.insert("way_tags", "value", values);
            if (rowId > 0)
                return rowId;
            break;
        case BUILDINGS:
            if (!values.containsKey("building_id"))
                break;
            // building_id is UNIQUE, so inserting an id that is already stored returns -1 and ends
            // in the SQLException.
            rowId = dbi.insert("buildings", "name", values);
            if (rowId > 0)
                return rowId;
            break;
        case FLOORS:
            if (!values.containsKey("floor_id"))
                break;
            if (!values.containsKey("fk_building_id"))
                break;
            rowId = dbi.insert("floors", "name", values);
            if (rowId > 0)
                return rowId;
            break;
        case WAYS:
            if (!values.containsKey("way_id"))
                break;
            if (!values.containsKey("fk_map_id"))
                break;
            // ways has only key columns, so no null-column fallback is given.
            rowId = dbi.insert("ways", null, values);
            if (rowId > 0)
                return rowId;
            break;
        case WAY_NODES:
            if (!values.containsKey("node_order"))
                break;
            if (!values.containsKey("fk_way_id"))
                break;
            if (!values.containsKey("fk_node_id"))
                break;
            if (!values.containsKey("fk_map_id"))
                break;
            rowId = dbi.insert("way_nodes", "node_order", values);
            if (rowId > 0)
                return rowId;
            break;
        case NODE_TAGS:
            if (!values.containsKey("key"))
                break;
            if (!values.containsKey("value"))
                break;
            if (!values.containsKey("fk_node_id"))
                break;
            if (!values.containsKey("fk_map_id"))
                break;
            // A second tag with the same key on the same node and map breaks the primary key and
            // ends in the SQLException.
            rowId = dbi.insert("node_tags", null, values);
            if (rowId > 0)
                return rowId;
            break;
        case RELATION_TAGS:
            if (!values.containsKey("fk_relation_id"))
                break;
            if (!values.containsKey("key"))
                break;
            if (!values.containsKey("value"))
                break;
            if (!values.containsKey("fk_map_id"))
                break;
            rowId = dbi.insert("relation_tags", "value", values);
            if (rowId > 0)
                return rowId;
            break;
        case RELATION_MEMBERS:
            if (!values.containsKey("relation_id"))
                break;
            if (!values.containsKey("type"))
                break;
            if (!values.containsKey("ref"))
                break;
            if (!values.containsKey("role"))
                break;
            if (!values.containsKey("fk_map_id"))
                break;
            rowId = dbi.insert("relation_members", null, values);
            if (rowId > 0)
                return rowId;
            break;
        case MAPS:
            if (!values.containsKey("map_id"))
                break;
            if (!values.containsKey("fk_floor_id"))
                break;
            if (!values.containsKey("last_updated"))
                break;
            // Only map_id, fk_floor_id and last_updated are checked; other NOT NULL columns are
            // left for SQLite to enforce.
            rowId = dbi.insert("maps", "name", values);
            if (rowId > 0)
                return rowId;
            break;
        case STYLE_DOCS:
            if (!values.containsKey("style_id"))
                break;
            if (!values.containsKey("last_updated"))
                break;
            rowId = dbi.insert("style_docs", "name", values);
            if (rowId > 0)
                return rowId;
            break;
        case STYLE_ORDER:
            if (!values.containsKey("fk_style_doc_id"))
                break;
            if (!values.containsKey("key"))
                break;
            if (!values.containsKey("order_number"))
                break;
            rowId = dbi.insert("style_order", null, values);
            if (rowId > 0)
                return rowId;
            break;
        case STYLE_DOC_GENERAL_TAGS:
            if (!values.containsKey("fk_style_doc_id"))
                break;
            if (!values.containsKey("key"))
                break;
            if (!values.containsKey("color"))
                break;
            rowId = dbi.insert("style_doc_general_tags", null, values);
            if (rowId > 0)
                return rowId;
            break;
        case STYLES:
            if (!values.containsKey("fk_style_doc_id"))
                break;
            if (!values.containsKey("key"))
                break;
            if (!values.containsKey("value"))
                break;
            rowId = dbi.insert("styles", null, values);
            if (rowId > 0)
                return rowId;
            break;
        default:
            // STYLE_TAGS and FLOORS_MAPS_JOIN have no case, so single-row inserts into them are
            // rejected here.
            throw new IllegalArgumentException("Unknown query " + table);
        }
        // Reached by every supported table whose row lacked a required key or whose insert
        // returned -1; the message names the enum constant, not the SQL table.
        throw new SQLException("Failed to insert row into " + table);
    }

    /**
     * Method called when a client needs to insert a large amount of data the
     * database. This could be when adding a number of nodes that belongs to the
     * same way.
     * 
     * @param table
     *            enum that specifies in what table the client wants to insert
     *            the data
     * @param values
     *            array which specifies what the insertion should be composed of
     * @return the row ids of the inserted rows, -1 for a failed row
     */
    public long[] bulkInsert(MapTable table, ContentValues[] values) throws IllegalArgumentException, SQLException {
        SQLiteDatabase db;
        String tableName;

        // Unlike insert, no per-row key checks are made; each ContentValues is passed to SQLite as
        // it is.
        if (values == null)
            throw new IllegalArgumentException("values is null");

        db = this.getWritableDatabase();

        // BUILDINGS, FLOORS, MAPS, STYLE_DOCS and FLOORS_MAPS_JOIN have no case and throw below,
        // while STYLE_TAGS is accepted here although single-row insert rejects it.
        switch (table) {
        case NODES:
            tableName = "nodes";
            break;
        case WAY_TAGS:
            tableName = "way_tags";
            break;
        case WAYS:
            tableName = "ways";
            break;
        case WAY_NODES:
            tableName = "way_nodes";
            break;
        case NODE_TAGS:
            tableName = "node_tags";
            break;
        case RELATION_TAGS:
            tableName = "relation_tags";
            break;
        case RELATION_MEMBERS:
            tableName = "relation_members";
            break;
        case STYLE_ORDER:
            tableName = "style_order";
            break;
        case STYLE_DOC_GENERAL_TAGS:
            tableName = "style_doc_general_tags";
            break;
        case STYLES:
            tableName = "styles";
            break;
        case STYLE_TAGS:
            tableName = "style_tags";
            break;
        default:
            throw new IllegalArgumentException("Unknown query " + table);
        }

        // Results line up with the input: id[i] belongs to values[i], and an empty input array
        // gives an empty result after an empty transaction.
        long[] id = new long[values.length];
        int ix = 0;

        // One transaction for all rows means one commit instead of one per row, which is what
        // makes large node and tag batches fast.
        db.beginTransaction();
        try {
            for (ContentValues cv : values) {
                // A failed row yields -1 without throwing, so the loop goes on: for three rows
                // where the second breaks a key, the result is {r1, -1, r3} and rows 1 and 3 are
                // still committed.
                id[ix] = db.insert(tableName, null, cv);
                ix++;
            }
            // Marking success after the loop means an exception thrown mid-loop skips this line,
            // and endTransaction then rolls back every row of the batch.
            db.setTransactionSuccessful();
        } finally {
            // endTransaction must run on every path, or the database stays inside an open
            // transaction.
            db.endTransaction();
        }
        return id;
    }

    /**
     * Method used by clients to delete data from the database.
     * 
     * @param table
     *            enum that specifies the table the client wants to remove
     *            something from
     * @param where
     *            string which specifies what data the client wants to remove
     * @return the number of deleted rows, or -1 if the database could not be
     *         opened
     */
    public int delete(MapTable table, String where) {

        // Stays 0 only until a case assigns it; every supported table overwrites it with the
        // delete count.
        int ret = 0;
        SQLiteDatabase dbi;
        try {
            dbi = this.getWritableDatabase();
        } catch (SQLiteException e) {
            MapDatabase.logException("DatabaseHelper.delete()", e);
            // Only failure to open the database gives -1; SQL errors raised by the delete itself
            // are not caught here.
            return -1;
        }
        switch (table) {
        case NODES:
            // No selection arguments are passed, so any values must be written into where itself;
            // a null where deletes every row of the table.
            ret = dbi.delete("nodes", where, null);
            break;
        case WAY_TAGS:
            ret = dbi.delete("way_tags", where, null);
            break;
        case BUILDINGS:
            ret = dbi.delete("buildings", where, null);
            break;
        case FLOORS:
            ret = dbi.delete("floors", where, null);
            break;
        case WAYS:
            ret = dbi.delete("ways", where, null);
            break;
        case WAY_NODES:
            ret = dbi.delete("way_nodes", where, null);
            break;
        case NODE_TAGS:
            ret = dbi.delete("node_tags", where, null);
            break;
        case RELATION_TAGS:
            ret = dbi.delete("relation_tags", where, null);
            break;
        case RELATION_MEMBERS:
            ret = dbi.delete("relation_members", where, null);
            break;
        case MAPS:
            ret = dbi.delete("maps", where, null);
            break;
        case STYLE_DOCS:
            ret = dbi.delete("style_docs", where, null);
            break;
        case STYLE_ORDER:
            ret = dbi.delete("style_order", where, null);
            break;
        case STYLE_DOC_GENERAL_TAGS:
            ret = dbi.delete("style_doc_general_tags", where, null);
            break;
        case STYLES:
            ret = dbi.delete("styles", where, null);
            break;
        case STYLE_TAGS:
            ret = dbi.delete("style_tags", where, null);
            break;
        default:
            // FLOORS_MAPS_JOIN is the only constant without a case, because the join is not a
            // table rows can be deleted from.
            throw new IllegalArgumentException("Unknown query " + table);
        }
        return ret;
    }

    /**
     * Method used by a client if it needs to change data that is already in the
     * database. This can be used for changing names of buildings and floors as
     * well as nodes and its coordinates.
     * 
     * @param table
     *            enum that specifies in what table the client wants to update
     *            the data
     * @param values
     *            a ContentValues-list that specifies what updates the client
     *            wants to do regarding the data
     * @param where
     *            a string that specifies what data is desired to target.
     * @return int - The number of affected rows.
     */
    public int update(MapTable table, ContentValues values, String where) {
        // Only nodes, buildings and floors can be updated; the other tables must be changed by
        // delete and insert.
        SQLiteDatabase dbi = getWritableDatabase();
        int ret = 0;
        switch (table) {
        case NODES:
            // As with delete, where carries its values inline and a null where updates every row;
            // the return is the number of rows changed, possibly 0.
            ret = dbi.update("nodes", values, where, null);
            break;
        case BUILDINGS:
            ret = dbi.update("buildings", values, where, null);
            break;
        case FLOORS:
            ret = dbi.update("floors", values, where, null);
            break;
        default:
            throw new IllegalArgumentException("Unknown query " + table);
        }
        return ret;
    }

    @Override
    public synchronized void close() {
        // synchronized matches SQLiteOpenHelper's own locking, so close cannot interleave with
        // another thread opening the database through this helper.
        MapDatabase.logMessage("DatabaseHelper.close()");
        try {
            // An SQLiteException here is logged and swallowed, so callers of close never see it.
            super.close();
        } catch (SQLiteException e) {
            MapDatabase
                    .logException(
                            "DatabaseHelper.close() - Probably style and map data populating occuring in parralell",
                            e);
        }
    }

    /**
     * Specifies the different map tables
     */
    public enum MapTable {
        /** The nodes table. */
        NODES,

        /** The way tags table. */
        WAY_TAGS,

        /** The buildings table. */
        BUILDINGS,

        /** The floors table. */
        FLOORS,

        /** The ways table. */
        WAYS,

        /** The way nodes table. */
        WAY_NODES,

        /** The node tags table. */
        NODE_TAGS,

        /** The relation tags table. */
        RELATION_TAGS,

        /** The relation members table. */
        RELATION_MEMBERS,

        /** The map table. */
        MAPS,

        /** The style docs table. */
        STYLE_DOCS,

        /** The styles order table. */
        STYLE_ORDER,

        /** The style doc general tags table. */
        STYLE_DOC_GENERAL_TAGS,

        /** The style table. */
        STYLES,

        /** The style tags table. */
        STYLE_TAGS,

        /** The floors maps join table. */
        FLOORS_MAPS_JOIN

    }

    /** Projection and mapping of way_nodes colons. */
    private static Map<String, String> wayNodeProjection;
    static {
        // Each projection map goes from the column name a client asks for to the SQL expression
        // that is selected. Tables created without an _id column give their rowid as _id.
        wayNodeProjection = new HashMap<String, String>();
        // way_nodes has no _id column, so the SQLite rowid is exposed under that name.
        wayNodeProjection.put("_id", "rowid AS _id");
        wayNodeProjection.put("node_order", "node_order");
        wayNodeProjection.put("fk_map_id", "fk_map_id");
        wayNodeProjection.put("fk_way_id", "fk_way_id");
        wayNodeProjection.put("fk_node_id", "fk_node_id");
    }
    /** Projection and mapping of way table colons. */
    private static Map<String, String> wayProjection;
    static {
        wayProjection = new HashMap<String, String>();
        wayProjection.put("_id", "rowid AS _id");
        wayProjection.put("fk_map_id", "fk_map_id");
        wayProjection.put("way_id", "way_id");
    }
    /** Projection and mapping of way tags colons. */
    private static Map<String, String> wayTagProjection;
    static {
        wayTagProjection = new HashMap<String, String>();
        wayTagProjection.put("_id", "rowid AS _id");
        wayTagProjection.put("fk_map_id", "fk_map_id");
        wayTagProjection.put("fk_way_id", "fk_way_id");
        wayTagProjection.put("key", "key");
        wayTagProjection.put("value", "value");
    }
    /** Projection and mapping of node colons. */
    private static Map<String, String> nodeProjection;
    static {
        nodeProjection = new HashMap<String, String>();
        nodeProjection.put("_id", "rowid AS _id");
        nodeProjection.put("node_id", "node_id");
        nodeProjection.put("x", "x");
        nodeProjection.put("y", "y");
        nodeProjection.put("fk_map_id", "fk_map_id");
    }
    /**
     * node_tags has no _id column either, so its rowid is exposed as _id.
     */
    private static Map<String, String> nodeTagProjection;
    static {
        // Keys are the names callers pass in the projection array; values are the SQL expressions
        // actually selected.
        nodeTagProjection = new HashMap<String, String>();
        nodeTagProjection.put("_id", "rowid AS _id");
        nodeTagProjection.put("key", "key");
        nodeTagProjection.put("value", "value");
        nodeTagProjection.put("fk_node_id", "fk_node_id");
        nodeTagProjection.put("fk_map_id", "fk_map_id");
    }
    /**
     * Used only for RELATION_TAGS queries; the foreign-key column is exposed under its own name,
     * fk_relation_id.
     */
    private static Map<String, String> relationTagProjection;
    static {
        relationTagProjection = new HashMap<String, String>();
        relationTagProjection.put("_id", "rowid AS _id");
        relationTagProjection.put("fk_relation_id", "fk_relation_id");
        relationTagProjection.put("key", "key");
        relationTagProjection.put("value", "value");
        relationTagProjection.put("fk_map_id", "fk_map_id");
    }
    /**
     * relation_members is keyed by all five of its columns, so rowid gives a single-column _id for
     * cursors.
     */
    private static Map<String, String> relationMemberProjection;
    static {
        relationMemberProjection = new HashMap<String, String>();
        relationMemberProjection.put("_id", "rowid AS _id");
        relationMemberProjection.put("relation_id", "relation_id");
        relationMemberProjection.put("type", "type");
        relationMemberProjection.put("ref", "ref");
        relationMemberProjection.put("role", "role");
        relationMemberProjection.put("fk_map_id", "fk_map_id");
    }
    /**
     * buildings has its own AUTOINCREMENT _id column, so _id maps to itself instead of to rowid.
     */
    private static Map<String, String> buildingProjection;
    static {
        buildingProjection = new HashMap<String, String>();
        buildingProjection.put("_id", "_id");
        buildingProjection.put("building_id", "building_id");
        buildingProjection.put("name", "name");
        buildingProjection.put("description", "description");
        buildingProjection.put("latitude", "latitude");
        buildingProjection.put("longitude", "longitude");
    }
    /**
     * floors also declares _id, so no rowid alias is needed.
     */
    private static Map<String, String> floorProjection;
    static {
        floorProjection = new HashMap<String, String>();
        floorProjection.put("_id", "_id");
        floorProjection.put("fk_building_id", "fk_building_id");
        floorProjection.put("floor_id", "floor_id");
        floorProjection.put("name", "name");
    }

    /**
     * maps declares its own _id as well, so the mapping is one to one for every column.
     */
    private static Map<String, String> mapProjection;
    static {
        mapProjection = new HashMap<String, String>();
        mapProjection.put("_id", "_id");
        mapProjection.put("map_id", "map_id");
        mapProjection.put("fk_floor_id", "fk_floor_id");
        mapProjection.put("name", "name");
        mapProjection.put("last_updated", "last_updated");
        mapProjection.put("fk_building_id", "fk_building_id");
    }
    /**
     * Has no _id entry, so a cursor from the join has no _id column unless the caller asks for an
     * expression the query builder lets through.
     */
    private static Map<String, String> floorMapsJoinProjection;
    static {
        floorMapsJoinProjection = new HashMap<String, String>();
        // Every key is qualified with maps. because name and fk_building_id exist in both joined
        // tables and would be ambiguous unqualified.
        floorMapsJoinProjection.put("name", "maps.name");
        floorMapsJoinProjection.put("fk_floor_id", "maps.fk_floor_id");
        floorMapsJoinProjection.put("map_id", "maps.map_id");
        floorMapsJoinProjection.put("last_updated", "maps.last_updated");
        floorMapsJoinProjection.put("fk_building_id", "maps.fk_building_id");
    }
}
