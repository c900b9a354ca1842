/*
 * Calls MapManager's description lookups for maps, buildings and styles against the HTTP server
 * held by the class rule. The tests check the parsed fields, the 403 refusal of an empty key, and
 * the IOException raised when nothing listens. The server URL is global state in MapRemoteClient,
 * so the test that redirects it puts it back in a finally block for the tests that follow.
 */
package com.ericsson.android.indoormaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ericsson.android.indoormaps.remote.MapRemoteClient;
import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapDescription;
import com.ericsson.indoormaps.model.StyleDescription;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MapManager's server calls against the map server's stand-in on stubs/data.
 */
@RunWith(RobolectricTestRunner.class)
public class MapManagerRemoteTest {

	private static final String KEY = "test-key";
	/**
	 * The last-updated value the served descriptions carry; the test only compares it as a number.
	 */
	private static final long UPDATED = 1767225600000L;

	@ClassRule
	public static final StubServer server = new StubServer();

	@Test
	public void listsMapsBuildingsAndStyles() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		// Each loop runs the same assertions on two overloads that take different argument orders
		// and flag values, so both must return equal lists.
		for (List<MapDescription> maps : Arrays.asList(MapManager.getMapDescriptions(context, false, KEY),
				MapManager.getMapDescriptions(context, KEY, true))) {
			assertEquals(2, maps.size());
			MapDescription map = maps.get(1);
			// Joining the fields into one string checks id, name, building, floor, recommended
			// style and last update in a single assertion. Index 1 is the second map.
			assertEquals("2 Floor 2 1 2 1 " + UPDATED, map.getMapId() + " " + map.getName() + " "
					+ map.getBuildingId() + " " + map.getFloorId() + " " + map.getRecommendedStyleId() + " "
					+ map.getLastUpdated());
		}
		for (List<BuildingDescription> buildings : Arrays.asList(
				MapManager.getBuildingDescriptions(context, false, KEY),
				MapManager.getBuildingDescriptions(context, KEY, true))) {
			assertEquals(1, buildings.size());
			assertEquals("Harbour Office", buildings.get(0).getName());
			assertEquals(13.19, buildings.get(0).getLongitude(), 1e-9);
		}
		for (List<StyleDescription> styles : Arrays.asList(MapManager.getStyleDescriptions(context, KEY),
				MapManager.getStyleDescriptions(context, KEY, true))) {
			assertEquals(1, styles.size());
			// This compares the output of StyleDescription.toString, so any change to that format
			// breaks this line too.
			assertEquals("styleId=1, name=Standard, lastUpdated=" + UPDATED + ", ", styles.get(0).toString());
		}
	}

	@Test
	public void describesAMapABuildingAndItsMaps() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		MapDescription map = MapManager.getMapDescription(1, KEY, context);
		assertEquals("Floor 1 1", map.getName() + " " + map.getFloorId());
		BuildingDescription building = MapManager.getBuildingDescription(1, KEY, context);
		assertEquals("1 Two-floor office building", building.getBuildingId() + " " + building.getDescription());
		assertEquals(55.7, building.getLatitude(), 1e-9);
		// The trailing 1 narrows the list to building 1, which is expected to hold maps 1 and 2 in
		// that order.
		List<MapDescription> maps = MapManager.getMapDescriptions(context, false, KEY, 1);
		assertEquals("[1, 2]", Arrays.toString(new int[] { maps.get(0).getMapId(), maps.get(1).getMapId() }));
	}

	@Test
	public void anEmptyKeyIsRefused() {
		try {
			// An empty key must fail with an IOException whose message carries the HTTP status and
			// the request path.
			MapManager.getMapDescriptions(RuntimeEnvironment.getApplication(), false, "");
			fail("no IOException");
		} catch (IOException e) {
			assertEquals("The map server answered 403 to /maps", e.getMessage());
		}
	}

	@Test(expected = IOException.class)
	public void aServerThatIsDownThrows() throws IOException {
		int port;
		// Binding port 0 lets the system pick a free port. Closing the socket at the end of the
		// try leaves nothing listening there, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		MapRemoteClient.setServerUrl("http://127.0.0.1:" + port);
		try {
			MapManager.getBuildingDescription(1, KEY, RuntimeEnvironment.getApplication());
		} finally {
			// Restores the shared URL even when the expected exception is thrown, so that later
			// tests still reach the class rule's server.
			MapRemoteClient.setServerUrl(server.url);
		}
	}
}
