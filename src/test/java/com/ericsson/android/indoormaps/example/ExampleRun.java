/*
 * Runs the example app end to end under Robolectric with native graphics, against a StubServer on
 * stubs/data. It prints the server's map and building lists, then starts ExampleActivity and pumps
 * the main looper until the background load sets mapLoaded. Next it renders the map view to a PNG,
 * taps the marker, caches map 2 and prints a route between rooms on the two floors. The server
 * process is stopped in finally, so it ends even when a step throws.
 */
package com.ericsson.android.indoormaps.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ericsson.android.indoormaps.MapManager;
import com.ericsson.android.indoormaps.MapView;
import com.ericsson.android.indoormaps.StubServer;
import com.ericsson.android.indoormaps.mapdata.MapLoader;
import com.ericsson.android.indoormaps.routing.DefaultRoutingService;
import com.ericsson.indoormaps.model.BuildingDescription;
import com.ericsson.indoormaps.model.MapDescription;
import com.ericsson.indoormaps.model.MapItem;
import com.ericsson.indoormaps.model.Point;
import com.ericsson.indoormaps.routing.Route;
import com.ericsson.indoormaps.routing.RouteItem;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the example app under Robolectric against the map server's stand-in:
 * mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// start also points MapRemoteClient at the new port, so the MapManager calls below reach
		// this server.
		StubServer server = StubServer.start("stubs/data");
		try {
			Context context = RuntimeEnvironment.getApplication();
			String key = ExampleActivity.API_KEY;
			for (MapDescription map : MapManager.getMapDescriptions(context, false, key)) {
				System.out.println("Map " + map.getMapId() + ": " + map.getName());
			}
			for (BuildingDescription building : MapManager.getBuildingDescriptions(context, false, key)) {
				System.out.println("Building " + building.getBuildingId() + ": " + building.getName());
			}

			// setup() drives the activity through create, start and resume. onCreate has therefore
			// already started the thread that loads map 1.
			ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
			ExampleActivity activity = controller.get();
			long end = SystemClock.uptimeMillis() + 60000;
			// The load thread hands showMyLocation to the UI thread with runOnUiThread. Under
			// Robolectric that runnable only runs when the main looper is idled, so each pass
			// sleeps 50 ms and then idles. The loop gives up after 60 s of uptime.
			while (!activity.mapLoaded && SystemClock.uptimeMillis() < end) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			if (!activity.mapLoaded) {
				throw new IllegalStateException("The map did not load");
			}
			System.out.println("Loaded map " + ExampleActivity.MAP_ID);

			MapView view = activity.getMapView();
			// The view is drawn, as on a screen, before it is tapped.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			OutputStream out = new FileOutputStream("target/example-map.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Wrote target/example-map.png");

			// Projects the marker's map position (20, 6) to screen pixels so the down and up
			// events land on it.
			float x = view.getProjection().getScreenX(ExampleActivity.MARKER.getX());
			float y = view.getProjection().getScreenY(ExampleActivity.MARKER.getY());
			long now = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			// Advances the main looper's clock past the double-tap timeout plus 100 ms. Any tap
			// handling that waits to rule out a second tap then gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(ViewConfiguration.getDoubleTapTimeout() + 100, TimeUnit.MILLISECONDS);

			// A route from a room on floor 1 to a room on floor 2, which is loaded into the cache too.
			MapLoader.loadMap(context, key, 2);
			// roomCenter reads rooms from the cache by their tags. Both maps must therefore be
			// cached before this call.
			Route route = DefaultRoutingService.getRoutingService(context).getRoute(
					roomCenter(context, 1, "Office 1.01"), 1, roomCenter(context, 2, "Office 2.02"), 2);
			RouteItem step = route.currentStep();
			System.out.println("Route:");
			// Each step is printed before the loop advances. The last step is printed too, and the
			// loop stops once the route has neither a next node nor a next map.
			while (true) {
				System.out.println("  " + step.getInstruction() + " (" + step.getDistance() + " m)");
				if (!route.hasNextNode() && !route.hasNextMap()) {
					break;
				}
				step = route.next();
			}


			// Finishing and then pausing, stopping and destroying runs the activity's full
			// teardown before the server is stopped.
			activity.finish();
			controller.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns the centre of the first cached item on the map tagged room=yes with this name.
	 * get(0) throws if no room matches.
	 */
	private static Point roomCenter(Context context, int mapId, String name) {
		HashMap<String, String> tags = new HashMap<String, String>();
		tags.put("room", "yes");
		tags.put("name", name);
		MapItem room = MapManager.getMapItems(tags, mapId, context).get(0);
		return room.getCenter();
	}
}
