/*
 * Plain JUnit tests of model classes. They check Way's inside test and centre on a concave L
 * shape, and RefPoint equality and hash codes whether a point is built from tags and a node or
 * from a POI.
 */
package com.ericsson.indoormaps.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ModelTest {

	@Test
	public void wayTellsInsideOfAConcavePolygonAndItsCentre() {
		// An L shape, closed: the notch at the top right is outside.
		Way way = new Way();
		// The centre averages the six distinct corners. For x: (0+10+10+5+5+0)/6 = 5. For y:
		// (0+0+5+5+10+10)/6 = 5.
		float[][] corners = { { 0, 0 }, { 10, 0 }, { 10, 5 }, { 5, 5 }, { 5, 10 }, { 0, 10 }, { 0, 0 } };
		for (float[] c : corners) {
			way.addNode(new Node(c[0], c[1]));
		}
		// (2, 8) lies in the lower arm, (8, 2) in the upper arm, (8, 8) in the notch and (-1, 2)
		// left of the shape.
		assertTrue(way.withinPolygon(new Node(2, 8)));
		assertTrue(way.withinPolygon(new Node(8, 2)));
		assertFalse(way.withinPolygon(new Node(8, 8)));
		assertFalse(way.withinPolygon(new Node(-1, 2)));
		// The closing node is counted once.
		assertEquals(new Point(5, 5), way.getCenter());
	}

	@Test
	public void refPointsAreEqualAsPoisWithTheSameCoordinates() {
		Map<String, String> tags = new HashMap<String, String>();
		tags.put("refLat", "59.4");
		tags.put("refLon", "17.9");
		// Both points get their own copy of the tags, so the later put on tags leaves them
		// unchanged.
		RefPoint a = new RefPoint(new HashMap<String, String>(tags), new Node(1, 2));
		RefPoint b = new RefPoint(new POI(new HashMap<String, String>(tags), new Node(1, 2)));
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// A different y alone makes the points unequal.
		assertNotEquals(a, new RefPoint(tags, new Node(1, 3)));
		tags.put("name", "x");
		// An extra name tag also makes them unequal, even at the same node.
		assertNotEquals(a, new RefPoint(tags, new Node(1, 2)));
	}
}
