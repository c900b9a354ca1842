/*
 * Checks that the cache database keeps floor 1 of building 1 apart from floor 1 of building 2. The
 * first half goes through MapDatabase and MapManager.uncacheMap. The second half writes raw rows
 * through MapDatabaseHelper and checks the floors-maps join and the _id column of a table that has
 * none of its own. MapDatabase is a singleton shared with other tests, so the first half clears it
 * before and after use.
 */
package com.ericsson.android.indoormaps.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ericsson.android.indoormaps.MapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Two buildings in the cache that both have a floor 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MapDatabaseTest {

	@Test
	public void keepsTheSameFloorOfTwoBuildingsApart() {
		Context context = RuntimeEnvironment.getApplication();
		MapDatabase db = MapDatabase.getInstance(context);
		// The singleton may still hold rows from other tests, so it is emptied before the fixture
		// goes in.
		db.clearAll();
		// Each pass inserts building n, its floor 1 and map n. The two buildings then share a
		// floor id and differ only in their building id.
		for (int building = 1; building <= 2; building++) {
			db.insertBuilding(building, "House " + building, null, 0, 0);
			db.insertFloor(building, 1, "Floor 1");
			db.insertMap(building, 1, building, "Map " + building, 0L);
		}
		// Uncaching building 1's only map takes its floor and building, and leaves building 2's.
		MapManager.uncacheMap(1, context);
		// floorExists(2, 1) takes the building first, as insertFloor does. Only building 1's rows
		// may go, so building 2 and its floor 1 must remain.
		assertEquals("false true true", db.buildingExists(1) + " " + db.floorExists(2, 1) + " " + db.buildingExists(2));
		db.clearAll();

		// From here rows go in through the helper's per-table insert, with column names written
		// out, and MapDatabase is not used.
		MapDatabaseHelper helper = new MapDatabaseHelper(context);
		for (int building = 1; building <= 2; building++) {
			helper.insert(MapDatabaseHelper.MapTable.BUILDINGS, values("building_id", building));
			helper.insert(MapDatabaseHelper.MapTable.FLOORS, values("floor_id", 1, "fk_building_id", building));
			helper.insert(MapDatabaseHelper.MapTable.MAPS,
					values("map_id", building, "fk_floor_id", 1, "fk_building_id", building, "last_updated", 0));
			// Both maps get a node with the same node_id 7. The two NODES rows therefore differ
			// only in their row id.
			helper.insert(MapDatabaseHelper.MapTable.NODES, values("node_id", 7, "fk_map_id", building, "x", 1, "y", 2));
		}
		// Ordered by map_id, the expected text "1/1 2/2 " means each map comes back once, with its
		// own building. A match on floor id alone would pair each map with both floors numbered 1.
		Cursor join = helper.query(MapDatabaseHelper.MapTable.FLOORS_MAPS_JOIN,
				new String[] { "map_id", "fk_building_id" }, null, null, "map_id");
		StringBuilder rows = new StringBuilder();
		while (join.moveToNext()) {
			rows.append(join.getInt(0)).append('/').append(join.getInt(1)).append(' ');
		}
		join.close();
		assertEquals("1/1 2/2 ", rows.toString());

		// Tables without an _id column give their row id under that name.
		Cursor nodes = helper.query(MapDatabaseHelper.MapTable.NODES, new String[] { "_id", "node_id" }, null, null,
				"_id");
		// Ordered by _id, the last row is the second node inserted. The count must be 2, and
		// column 1 must hold node_id 7.
		nodes.moveToLast();
		assertEquals("2 7", nodes.getCount() + " " + nodes.getInt(1));
		nodes.close();
		helper.close();
	}

	/**
	 * Turns alternating column names and values into ContentValues. Every value is cast to
	 * Integer, and an odd number of arguments fails when pairs[i + 1] is read past the end.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], (Integer) pairs[i + 1]);
		}
		return values;
	}
}
