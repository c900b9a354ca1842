/*
 * Tests DefaultRoutingService on a small hand-built cache. Floor 1 has an L-shaped corridor ending
 * at a Lift, floor 2 continues from the Lift to an Office, and a map link joins the two floors.
 * setUp clears the shared database and inserts this graph before each test, and only then fetches
 * the service. The tests step through routes with next and prev, checking instructions, distances,
 * points and the current map. They also check which map pairs getRoute rejects and the codes
 * Route.getTurn returns.
 */
package com.ericsson.android.indoormaps.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.android.indoormaps.database.MapDatabase;
import com.ericsson.indoormaps.model.MapLink;
import com.ericsson.indoormaps.model.Node;
import com.ericsson.indoormaps.model.Point;
import com.ericsson.indoormaps.model.Way;
import com.ericsson.indoormaps.routing.Route;
import com.ericsson.indoormaps.routing.RoutingService;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultRoutingServiceTest {
	private MapDatabase db;
	private RoutingService service;

	@Before
	public void setUp() {
		db = MapDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.clearAll();
		db.insertBuilding(1, "House", null, 0, 0);
		// Floor 1: an L-shaped corridor east to the corner, then south (y grows downward) to the lift.
		// The unnamed node halfway along the straight part is trimmed from the route.
		insertMap(1, "Floor 1", "indoor", new float[][] { { 0, 0 }, { 10, 0 }, { 20, 0 }, { 20, 15 } },
				"Entrance", null, "Corner", "Lift");
		insertMap(2, "Floor 2", "indoor", new float[][] { { 20, 15 }, { 20, 30 } }, "Lift", "Office");
		// The only map link, stored for map 1 under key 1. It is what lets a route change from
		// floor 1 to floor 2.
		db.insertMapLinks(1, Collections.singletonMap(1, new MapLink(4, 2, 1)));
		service = DefaultRoutingService.getRoutingService(RuntimeEnvironment.getApplication());
	}

	/** Inserts a map whose nodes (ids 1..n) form one way with the tag highway=wayType. */
	private void insertMap(int mapId, String name, String wayType, float[][] xy, String... names) {
		// One number serves as both the floor id and the map id, all in building 1.
		db.insertFloor(1, mapId, name);
		db.insertMap(mapId, mapId, 1, name, 0L);
		// Node ids run 1..n in the order of xy, and the way lists its nodes in that same order.
		Map<Integer, Node> nodes = new LinkedHashMap<Integer, Node>();
		Map<Integer, HashMap<String, String>> tags = new HashMap<Integer, HashMap<String, String>>();
		Way way = new Way();
		way.getTags().put("highway", wayType);
		for (int i = 0; i < xy.length; i++) {
			Node node = new Node(xy[i][0], xy[i][1]);
			nodes.put(i + 1, node);
			way.addNode(node);
			// names needs one entry per point, and a null entry leaves that node without a name
			// tag.
			if (names[i] != null) {
				tags.put(i + 1, new HashMap<String, String>(Collections.singletonMap("name", names[i])));
			}
		}
		Map<Integer, Way> ways = Collections.singletonMap(1, way);
		// Nodes go in before the way and its node list, and the name tags go in last.
		db.insertNodes(mapId, nodes);
		db.insertWays(mapId, ways);
		db.insertWayNodes(mapId, ways, nodes);
		db.insertNodeTags(mapId, tags);
	}

	@Test
	public void routeOnOneFloorGivesStartTurnAndDestination() {
		// (1, 1) is nearest the Entrance and (19, 14) is nearest the Lift at (20, 15). The route
		// runs 20 m east to the Corner, passing the trimmed node at (10, 0), then 15 m south to
		// the Lift.
		Route route = service.getRoute(new Point(1, 1), 1, new Point(19, 14), 1);

		assertEquals("Locate the start point of the route, aim against Corner then walk 20 m",
				route.currentStep().getInstruction());
		// Heading east and then turning toward larger y is a right turn, since y grows downward.
		assertEquals("Turn right at the Corner towards the Lift then walk 15 m", route.next().getInstruction());
		assertEquals(15.0, route.currentStep().getDistance(), 0.0);
		assertEquals("You have reached your destination", route.next().getInstruction());
		// Calling next at the destination keeps returning the last step.
		assertEquals("You have reached your destination", route.next().getInstruction());
		assertEquals(new Point(20, 15), route.currentStep().getPoint());
		// prev steps back to the turn at the Corner.
		assertTrue(route.prev().getInstruction().startsWith("Turn right at the Corner"));
		// Both points nearest the same node: a route of that one node.
		route = service.getRoute(new Point(0, 0), 1, new Point(1, 1), 1);
		assertEquals("You have reached your destination", route.currentStep().getInstruction());
	}

	@Test
	public void routeAcrossFloorsChangesFloorAtTheLink() {
		// From the Entrance on floor 1 to the Office on floor 2.
		Route route = service.getRoute(new Point(0, 0), 1, new Point(20, 30), 2);

		// Skips the start step.
		route.next();
		assertEquals("Take the elevator or stairs to Floor 2", route.next().getInstruction());
		// The floor-change step has no walking distance and reports -1.
		assertEquals(-1.0, route.currentStep().getDistance(), 0.0);
		assertEquals("Please continue the route on the new floor", route.next().getInstruction());
		// On floor 2 the Lift at (20, 15) is 15 m from the Office at (20, 30).
		assertEquals(15.0, route.currentStep().getDistance(), 0.0);
		// The current map follows the current step, returning to 1 when the route steps back
		// across the link.
		assertEquals(2, route.getCurrentMap());
		assertEquals("You have reached your destination", route.next().getInstruction());
		route.prev();
		assertEquals("Take the elevator or stairs to Floor 2", route.prev().getInstruction());
		assertEquals(1, route.getCurrentMap());
	}

	@Test
	public void unroutableMapsAreRejected() {
		// Map 3's only way is tagged footway rather than indoor. Map 4 is indoor but has no link
		// to map 1.
		insertMap(3, "Garage", "footway", new float[][] { { 0, 0 }, { 5, 0 } }, null, null);
		insertMap(4, "Annex", "indoor", new float[][] { { 0, 0 }, { 5, 0 } }, null, null);
		Point p = new Point(0, 0);
		// Each pair is tried from and to map 1: map 9 does not exist, map 3 is a footway, and map
		// 4 has no link.
		int[][] cases = { { 9, 1 }, { 1, 9 }, { 3, 1 }, { 1, 3 }, { 1, 4 } };
		for (int[] maps : cases) {
			try {
				service.getRoute(p, maps[0], p, maps[1]);
				fail("routed from map " + maps[0] + " to map " + maps[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void getTurnTellsRightStraightAndLeft() {
		Node west = new Node(0, 0);
		Node corner = new Node(10, 0);
		// Moving from (0, 0) to the corner heads east. (10, 10) lies toward larger y, a right turn
		// (1). (20, 1) is nearly straight on (2), and (10, -10) is a left turn (3).
		assertEquals(1, Route.getTurn(west, corner, new Node(10, 10)));
		assertEquals(2, Route.getTurn(west, corner, new Node(20, 1)));
		assertEquals(3, Route.getTurn(west, corner, new Node(10, -10)));
	}
}
