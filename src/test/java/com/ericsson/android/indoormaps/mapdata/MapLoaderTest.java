/*
 * Tests MapLoader and MapManager against a StubServer that the class rule runs once on stubs/data.
 * The tests cover loading maps and a style into the cache and reading them back when the client
 * points at a dead port. They also cover replacing a cached map only when the server's time stamp
 * is newer, querying and removing cached items, and parsing a hand-written map. Tests move the
 * client's address, so setUp empties the cache and points the client back at the shared server
 * before each test. The describe helpers flatten maps into sorted text so whole maps can be
 * compared as strings.
 */
package com.ericsson.android.indoormaps.mapdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ericsson.android.indoormaps.MapManager;
import com.ericsson.android.indoormaps.StubServer;
import com.ericsson.android.indoormaps.parsers.MapDataHandler;
import com.ericsson.android.indoormaps.parsers.StyleHandler;
import com.ericsson.android.indoormaps.remote.MapRemoteClient;
import com.ericsson.indoormaps.model.MapDescription;
import com.ericsson.indoormaps.model.MapItem;
import com.ericsson.indoormaps.model.MapLink;
import com.ericsson.indoormaps.model.POI;
import com.ericsson.indoormaps.model.RefPoint;
import com.ericsson.indoormaps.model.Way;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loading maps and styles from the map server's stand-in into the cache, and reading them back.
 */
@RunWith(RobolectricTestRunner.class)
public class MapLoaderTest {

	private static final String KEY = "test-key";
	/**
	 * The lastUpdated value that the stub data gives both maps. The replacement test raises it by
	 * one to make the server's map newer.
	 */
	private static final long UPDATED = 1767225600000L;

	/**
	 * As a class rule, one server process serves every test: before() starts it ahead of the first
	 * test and after() stops it after the last.
	 */
	@ClassRule
	public static final StubServer server = new StubServer();

	/**
	 * A fresh folder for each test, holding the copy of the server data that one test edits.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		MapManager.clearCache(context);
		// Earlier tests may have left the client on a dead port or on a second server, so the
		// shared address is set again here.
		MapRemoteClient.setServerUrl(server.url);
	}

	@Test
	public void loadsIntoTheCacheAndReadsBackWithTheServerDown() throws Exception {
		MapData map = MapLoader.loadMap(context, KEY, 1);
		MapData map2 = MapLoader.loadMap(context, KEY, 2);
		StyleSheet sheet = MapLoader.loadStyle(context, KEY, 1);

		List<MapDescription> maps = MapManager.getMapDescriptions(context, true, KEY);
		// Each entry reads map id, name, building id, floor id and lastUpdated. Both maps belong
		// to building 1, on floors 1 and 2.
		assertEquals("[1 Floor 1 1 1 " + UPDATED + ", 2 Floor 2 1 2 " + UPDATED + "]", describe(maps));
		assertEquals("Harbour Office", MapManager.getBuildingDescriptions(context, true, KEY).get(0).getName());
		// The extra argument filters by building: building 1 has both maps and building 2 has
		// none.
		assertEquals(2, MapManager.getMapDescriptions(context, true, KEY, 1).size());
		assertEquals(0, MapManager.getMapDescriptions(context, true, KEY, 2).size());
		// Each icon is looked up at the local path IconPathResolver gives for its server path. The
		// downloaded file must have the same size as the stub's file.
		for (String icon : new String[] { "elevator", "printer", "coffee" }) {
			File file = new File(new IconPathResolver(context).getPath("/icons/" + icon + ".png"));
			assertEquals(Files.size(Path.of("stubs/data/icons/" + icon + ".png")), file.length());
		}

		String loaded = describe(map, sheet);
		// Passing loaded as the message prints the whole description when the prefix does not
		// match.
		assertTrue(loaded, loaded.startsWith("Floor 1, floor 1, Harbour Office, bounds 0 0 40 30, 9 ways, 22 nodes, "
				+ "background fff4f1ea, [area Lobby ffd9efd3 [Node(x: 0.0 y:18.0), Node(x: 16.0 y:18.0), "));
		// Each entry has the format kind, name, fill colour in hex, then position. "link 25 >
		// 2/225" reads source node 25 to node 225 of map 2.
		for (String item : new String[] { "building null ffffffff", "room Meeting room Oak fff7e0b5",
				"room Office 1.03 ffcfe3f7", "poi Printer ff2f6fdb Node(x: 16.0 y:13.0) /icons/printer.png",
				"ref lat: 55.69973, lon: 13.190638 - x: 40.0, y: 30.0", "link 25 > 2/225" }) {
			assertTrue(item + " in " + loaded, loaded.contains(item));
		}

		// What was parsed is what the cache gives back.
		StyleSheet parsedSheet = new StyleSheet();
		// Parses the style file straight from disk. Its styles, colours and key priority must
		// equal what loadStyle returned through the cache.
		InputStream style = new FileInputStream("stubs/data/styles/1.xml");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(style, new StyleHandler(parsedSheet));
		style.close();
		assertEquals(parsedSheet.getStyles(), sheet.getStyles());
		assertEquals(parsedSheet.getColors(), sheet.getColors());
		assertEquals(parsedSheet.getKeyPriority(), sheet.getKeyPriority());
		// Maps parsed straight from the files are described with the same cached sheet. Any
		// difference therefore comes from the map's trip through the cache.
		assertEquals(describe(parse("1"), sheet), loaded);
		assertEquals(describe(parse("2"), sheet), describe(map2, sheet));

		// The server down: the cached map and style still load.
		stopServerAddress();
		// Nothing listens at the new address, so both loads can only succeed from the cache.
		assertEquals(loaded, describe(MapLoader.loadMap(context, KEY, 1), MapLoader.loadStyle(context, KEY, 1)));
	}

	@Test
	public void aNewerMapOnTheServerReplacesTheCachedOne() throws Exception {
		// Map 1 is cached from the shared server first, carrying the original UPDATED stamp.
		MapLoader.loadMap(context, KEY, 1);
		Path data = temp.getRoot().toPath();
		// Copies the stub data tree into the temp folder. Files.walk lists a directory before its
		// contents, so each folder exists before files are copied into it.
		try (Stream<Path> files = Files.walk(Path.of("stubs/data"))) {
			for (Path from : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(Path.of("stubs/data").relativize(from).toString());
				if (Files.isDirectory(from)) {
					Files.createDirectories(to);
				} else {
					Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		Path xml = data.resolve("maps/1.xml");
		// Only the copied XML changes here. The map's description file still carries the old
		// stamp.
		Files.writeString(xml, Files.readString(xml).replace("Office 1.01", "Office 1.01 renamed"));
		// A second server on its own port, serving the edited copy. start points the client at it.
		StubServer changed = StubServer.start(data.toString());
		try {
			// The same time stamp: the cached copy stays.
			assertTrue(!describe(MapLoader.loadMap(context, KEY, 1), new StyleSheet()).contains("renamed"));

			// The properties file holds the map's name and stamp. Raising the stamp to UPDATED + 1
			// is what lets the renamed room and the new name replace the cached copy.
			Path description = data.resolve("maps/1.properties");
			Files.writeString(description, Files.readString(description)
					.replace("name=Floor 1", "name=Floor 1 new").replace("" + UPDATED, "" + (UPDATED + 1)));
			String loaded = describe(MapLoader.loadMap(context, KEY, 1), new StyleSheet());
			assertTrue(loaded, loaded.startsWith("Floor 1 new, floor 1, Harbour Office, bounds 0 0 40 30, 9 ways, 22 nodes")
					&& loaded.contains("room Office 1.01 renamed "));
			// Only map 1 is cached in this test, and it now has the new name and stamp.
			assertEquals("[1 Floor 1 new 1 1 " + (UPDATED + 1) + "]",
					describe(MapManager.getMapDescriptions(context, true, KEY)));
		} finally {
			// The next test's setUp points the client back at the shared server.
			changed.stop();
		}
	}

	@Test
	public void queriesAndManagesTheCache() throws Exception {
		MapLoader.loadMap(context, KEY, 1);
		MapLoader.loadMap(context, KEY, 2);
		MapLoader.loadStyle(context, KEY, 1);

		// The room:type tag narrows the rooms to offices, so Meeting room Oak, a room in the
		// loaded map, is left out.
		assertEquals("[Office 1.01, Office 1.03]", names(MapManager.getMapItems(tags("room", "yes", "room:type", "office"), 1, context)));
		assertEquals("[Lobby]", names(MapManager.getMapItems(tags("area", "yes"), 1, context)));
		assertEquals("[Coffee, Elevator, Printer]", names(MapManager.getMapItems(tags("poi", "yes"), 1, context)));
		assertEquals("[Main corridor]", names(MapManager.getMapItems(tags("highway", "indoor", "name", "Main corridor"), 1, context)));
		// An empty tag map matches nothing rather than every item.
		assertEquals("[]", names(MapManager.getMapItems(tags(), 1, context)));
		List<String> refs = new ArrayList<String>();
		for (RefPoint ref : MapManager.getReferencePoints(context, 1)) {
			refs.add(ref.toString());
		}
		// Sorted so the comparison does not depend on the order the collection returns.
		Collections.sort(refs);
		// The four reference points sit at the corners of the bounds 0 0 40 30, each with its own
		// latitude and longitude.
		assertEquals("[lat: 55.69973, lon: 13.19 - x: 0.0, y: 30.0, lat: 55.69973, lon: 13.190638 - x: 40.0, y: 30.0, "
				+ "lat: 55.7, lon: 13.19 - x: 0.0, y: 0.0, lat: 55.7, lon: 13.190638 - x: 40.0, y: 0.0]", refs.toString());

		assertTrue(MapManager.getCacheSize(context) > 0);
		// Map 2 still uses building 1, so removing map 1 leaves map 2 and its building in the
		// cache.
		MapManager.uncacheMap(1, context);
		assertEquals("[2 Floor 2 1 2 " + UPDATED + "]", describe(MapManager.getMapDescriptions(context, true, KEY)));
		assertEquals(1, MapManager.getBuildingDescriptions(context, true, KEY).size());
		// Map 1's POIs are gone, while map 2's elevator remains.
		assertEquals("[] [Elevator]", names(MapManager.getMapItems(tags("poi", "yes"), 1, context)) + " "
				+ names(MapManager.getMapItems(tags("poi", "yes", "poi:type", "elevator"), 2, context)));
		MapManager.uncacheStyle(1, context);
		stopServerAddress();
		// With the client on a dead port, map 2 still loads from the cache. Map 1 and style 1 are
		// no longer cached and must fail with IOException.
		assertTrue(MapLoader.loadMap(context, KEY, 2).getRoomWays().size() > 0);
		try {
			MapLoader.loadMap(context, KEY, 1);
			fail("map not cached, server down: no IOException");
		} catch (IOException expected) {
		}
		try {
			MapLoader.loadStyle(context, KEY, 1);
			fail("style not cached, server down: no IOException");
		} catch (IOException expected) {
		}

		// Clearing the cache leaves both description lists empty.
		MapManager.clearCache(context);
		assertEquals("[] []", MapManager.getMapDescriptions(context, true, KEY) + " "
				+ MapManager.getBuildingDescriptions(context, true, KEY));
	}

	@Test
	public void parsesEachElementForItsOwnParent() throws Exception {
		// A building before the floor's name, a node without y, a way that starts where the one
		// before it ends, a relation with a member before its tag and one without tags.
		String xml = "<eim><floor id='1'><building id='3'><tag k='name' v='Annex'/></building>"
				+ "<tag k='name' v='Ground'/><map id='9'><node id='1' x='0' y='0'/><node id='2' x='4' y='0'/>"
				+ "<node id='3' x='4' y='3'/><node id='4' x='9'><tag k='poi' v='yes'/></node>"
				+ "<way id='10'><nd ref='1'/><nd ref='2'/><nd ref='3'/><tag k='room' v='yes'/></way>"
				+ "<way id='11'><nd ref='3'/><nd ref='1'/><tag k='area' v='yes'/></way>"
				+ "<relation id='20'><member type='node' ref='1' role='source'/><tag k='type' v='link'/>"
				+ "<member type='map' ref='8' role='target'/><member type='node' ref='5' role='target'/></relation>"
				+ "<relation id='21'><member type='node' ref='2' role='source'/><member type='map' ref='8' role='target'/>"
				+ "<member type='node' ref='6' role='target'/></relation></map></floor></eim>";
		// Parses from memory, with no server or cache involved.
		MapData map = MapDataHandler.parse(new MapData(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
		List<String> links = new ArrayList<String>();
		for (MapLink link : map.getMapLinks().values()) {
			links.add(link.getSourceNode() + " > " + link.getTargetMap() + "/" + link.getTargetNode());
		}
		Collections.sort(links);
		// The map name comes from the floor's tag "Ground", not from the building's tag "Annex".
		// The node without y is not counted (3 nodes), so its poi tag gives no POI. Relation 20
		// still yields link 1 > 8/5 although a member comes before its tag. Relation 21 has no
		// tags and still yields link 2 > 8/6.
		assertEquals("Ground Annex, 3 nodes, 0 POIs, area [Node(x: 4.0 y:3.0), Node(x: 0.0 y:0.0)], [1 > 8/5, 2 > 8/6]",
				map.getMapName() + " " + map.getBuildingDescription().getName() + ", " + map.getNodes().size()
						+ " nodes, " + map.getPoisByType().size() + " POIs, area "
						+ map.getAreaWays().get("default").get(0).getNodes() + ", " + links);
	}

	/** Points the client at a port where nothing answers. */
	private static void stopServerAddress() throws IOException {
		// Port 0 binds a free port, and the socket is closed when the try block ends. Nothing then
		// answers at that address.
		try (ServerSocket socket = new ServerSocket(0)) {
			MapRemoteClient.setServerUrl("http://127.0.0.1:" + socket.getLocalPort());
		}
	}

	/**
	 * Parses a stub map file from disk and closes the stream even when parsing throws.
	 */
	private static MapData parse(String mapId) throws IOException {
		InputStream in = new FileInputStream("stubs/data/maps/" + mapId + ".xml");
		try {
			return MapDataHandler.parse(new MapData(), in);
		} finally {
			in.close();
		}
	}

	/**
	 * Builds a tag map from alternating keys and values. An odd number of arguments fails on
	 * pairs[i + 1].
	 */
	private static HashMap<String, String> tags(String... pairs) {
		HashMap<String, String> tags = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			tags.put(pairs[i], pairs[i + 1]);
		}
		return tags;
	}

	/**
	 * Sorted names make the result independent of the order the items come back in.
	 */
	private static String names(Collection<MapItem> items) {
		List<String> names = new ArrayList<String>();
		for (MapItem item : items) {
			names.add(item.getTags().get("name"));
		}
		Collections.sort(names);
		return names.toString();
	}

	private static String describe(List<MapDescription> maps) {
		List<String> list = new ArrayList<String>();
		for (MapDescription m : maps) {
			// Each entry reads map id, name, building id, floor id and lastUpdated.
			list.add(m.getMapId() + " " + m.getName() + " " + m.getBuildingId() + " " + m.getFloorId() + " "
					+ m.getLastUpdated());
		}
		return list.toString();
	}

	/**
	 * The map's name, floor, building, bounds and counts, then its buildings, rooms, areas, POIs,
	 * reference points and map links (sorted) with the fill colours the sheet gives them.
	 */
	private static String describe(MapData map, StyleSheet sheet) {
		// Styles are applied before any getStyle call below, so the fill colours come from this
		// sheet.
		map.updateStyles(sheet);
		List<String> items = new ArrayList<String>();
		// Ways from getWayList are labelled building.
		for (Way way : map.getWayList()) {
			items.add(describe("building", way, way.getNodes()));
		}
		for (List<Way> ways : map.getRoomWays().values()) {
			for (Way way : ways) {
				items.add(describe("room", way, way.getNodes()));
			}
		}
		for (List<Way> ways : map.getAreaWays().values()) {
			for (Way way : ways) {
				items.add(describe("area", way, way.getNodes()));
			}
		}
		for (List<POI> pois : map.getPoisByType().values()) {
			for (POI poi : pois) {
				items.add(describe("poi", poi, poi.getNode()) + " " + poi.getStyle().getTags().get("icon_url"));
			}
		}
		for (RefPoint ref : map.getRefPoints()) {
			items.add("ref " + ref);
		}
		for (MapLink link : map.getMapLinks().values()) {
			items.add("link " + link.getSourceNode() + " > " + link.getTargetMap() + "/" + link.getTargetNode());
		}
		// Sorting makes the text independent of the order in which the maps iterate.
		Collections.sort(items);
		// Copying the feature tags into a TreeMap prints their keys in ascending order.
		return map.getMapName() + ", floor " + map.getFloor() + ", " + map.getBuildingDescription().getName()
				+ ", bounds " + (int) map.getBounds().getLeft() + " " + (int) map.getBounds().getTop() + " "
				+ (int) map.getBounds().getRight() + " " + (int) map.getBounds().getBottom() + ", "
				+ map.getWayMap().size() + " ways, " + map.getNodes().size() + " nodes, background "
				+ Integer.toHexString(map.getBackgroundColor()) + ", " + items + ", tags "
				+ new TreeMap<Integer, Map<String, String>>(map.getFeatureTags()).keySet();
	}

	/**
	 * Writes kind, name tag, fill colour in hex, and the position as given.
	 */
	private static String describe(String kind, MapItem item, Object where) {
		return kind + " " + item.getTags().get("name") + " " + Integer.toHexString(item.getStyle().getFillColor())
				+ " " + where;
	}
}
