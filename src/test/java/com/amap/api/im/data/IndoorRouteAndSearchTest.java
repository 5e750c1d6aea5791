/*
 * Runs under Robolectric against a local IndoorRouteServer that serves the .imb building files
 * written to a temporary folder. The HTTP proxy system properties carry the SDK's requests to that
 * server, and the application meta-data holds the key the server is told to accept. Every listener
 * is a dynamic proxy from record that appends a "method:arg" string to the shared events list.
 * await then idles the main looper until enough matching strings arrive, which turns the
 * asynchronous callbacks into checks that run in order. setUp builds a fresh server and cache
 * folder for each test, and tearDown stops the server and removes the proxy properties.
 */
package com.amap.api.im.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

import com.amap.api.im.data2.BaseUrlBuilder;
import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.listener.IMMapLoadListener;
import com.amap.api.im.listener.IMRoutePlanningListener;
import com.amap.api.im.mapcore.IMMapLoadTask;
import com.amap.api.im.mapcore.IMSearchResult;
import com.amap.api.im.net.IndoorRouteUrlBuilder;
import com.amap.api.im.net.ServerType;
import com.amap.api.im.task.IMTaskStatus;
import com.amap.api.im.util.IMPoint;
import com.amap.api.im.view.IMIndoorMapFragment;
import com.amap.api.im.view.IndoorMapView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.indoordataserver.IndoorDataServer;
import standin.indoorrouteserver.IndoorRouteServer;

/**
 * Route planning against the route server stand-in, showing a route, search in a loaded building,
 * extension data, coordinates and the 003 map view with its loader. The route server stand-in,
 * which serves the building data too, is reached through the HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorRouteAndSearchTest {

	/** Two floors joined by a lift. */
	private static final String MALL = "building|R9|2|1|商场|Mall\nfloor|1|F1|一层\nfloor|2|F2|二层\n"
			+ "feature|S1|1|060100|Shoe shop|0,0;10,0;10,10;0,10|1F-01\n"
			+ "feature|C1|1|050100|Cafe|20,0;30,0;30,10;20,10\n"
			+ "feature|L1|1|150500|Lift|40,0;44,0;44,4;40,4\n"
			+ "feature|L2|2|150500|Lift|40,0;44,0;44,4;40,4\n"
			+ "feature|S2|2|060100|Book shop|0,20;10,20;10,30;0,30\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A copy-on-write list, so await can stream over it while callbacks append from whichever
	 * thread delivers them.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final Context app = RuntimeEnvironment.getApplication();
	private File served;
	private IndoorDataServer server;

	@Before
	public void setUp() throws Exception {
		served = tmp.newFolder("served");
		// The served file is named after the building id, here R9.imb, the building the MALL text
		// declares.
		Files.write(new File(served, "R9.imb").toPath(), MALL.getBytes(StandardCharsets.UTF_8));
		// R8 has two toilets, on floors 1 and 2, and nothing that joins the floors, which gives
		// the planning-failure test a route that cannot exist.
		Files.write(new File(served, "R8.imb").toPath(),
				("building|R8|1|1|楼|Tower\nfloor|1|F1|一层\nfloor|2|F2|二层\n" + "feature|T1|1|200300|Toilet|0,0;4,0;4,4;0,4\n"
						+ "feature|T2|2|200300|Toilet|20,0;24,0;24,4;20,4\n").getBytes(StandardCharsets.UTF_8));
		// The server is told the key and package name that setUp then writes into the meta-data,
		// so requests from this application are accepted.
		server = new IndoorRouteServer(served).addKey("key-9", "", app.getPackageName()).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The port is only known once start() has run, so these properties must be set after it.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		Bundle metaData = new Bundle();
		metaData.putString(BaseUrlBuilder.KEY_META_DATA, "key-9");
		// Replaces the whole meta-data bundle, so the key stored under
		// BaseUrlBuilder.KEY_META_DATA is the only entry the builders find; the LBS URL test shows
		// it read back as key=key-9.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		// IMDataManager is a singleton shared by all tests, so each test points it at a new empty
		// cache folder.
		IMDataManager.getInstance().setDataPath(tmp.newFolder("cache").getPath());
	}

	@After
	public void tearDown() {
		server.stop();
		// Without clearing these, later tests in the same JVM would still send requests to the
		// stopped server's port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void onePlanningObjectPlansInEachMode() {
		IMRoutePlanning planning = new IMRoutePlanning(app, record(IMRoutePlanningListener.class));
		planning.excutePlanningPoiToPoi("S1", "C1", "R9");
		// 20.0 is the distance between the centre (5,5) of S1 and the centre (25,5) of C1, both on
		// floor 1.
		await("onPlanningSuccess", 1);
		assertTrue(events.get(0), events.get(0).contains("\"distance\":20.0"));

		// Three requests go out before any answer is awaited, and events 1 and 3 are then read by
		// index, so the answers must arrive in the order of the requests.
		planning.excutePlanningPointToPoi("R9", 1, 5, 5, "S2");
		planning.excutePlanningPoiToPoint("C1", "R9", 2, 5, 25);
		planning.excutePlanningPointToPoint("R9", 1, 25, 5, 1, 5, 5);
		await("onPlanningSuccess", 4);
		// Point (5,5) on floor 1 to S2 on floor 2 has to use the lift, so its floor-2 leg runs
		// from the centre (42,2) of L2 to the centre (5,25) of S2.
		assertTrue(events.get(1), events.get(1).contains("{\"floorno\":2,\"coords\":\"42.0,2.0;5.0,25.0\"}"));
		// Both ends are on floor 1 with nothing between them, so the route is one straight leg
		// from (25,5) to (5,5).
		assertTrue(events.get(3), events.get(3).contains("\"coords\":\"25.0,5.0;5.0,5.0\""));
	}

	@Test
	public void planningFailuresGiveTheirStatus() {
		IMRoutePlanning planning = new IMRoutePlanning(app, record(IMRoutePlanningListener.class));
		// X9 is not a feature of R9, so the stop cannot be found.
		planning.excutePlanningPoiToPoi("S1", "X9", "R9");
		await("onPlanningFailure:STOP_ERROR", 1);
		// await counts only events with the given prefix, so a count of 1 waits for this new kind
		// of failure even though the list already holds the earlier one.
		planning.excutePlanningPoiToPoi("S1", "C1", "R7");
		await("onPlanningFailure:NOT_CURRENT_BUILDING", 1);
		// No link between the floors (same-named features at different places are none): the server
		// finds no route and answers an empty route array.
		planning.excutePlanningPointToPoint("R8", 1, 0, 0, 2, 0, 0);
		// The status name is spelled UNKNOW exactly as the code reports it.
		await("onPlanningFailure:UNKNOW_ERROR", 1);
	}

	@Test
	public void routeUrlBuilderUsesTheGivenServer() {
		// The builder reads the key from the meta-data that setUp installed.
		IndoorRouteUrlBuilder builder = new IndoorRouteUrlBuilder(app);
		builder.setBuildingId("R9");
		// The floor and coordinates go in as strings, and the stop floor shows up as
		// &stopfloor=2&.
		String aos = builder.buildRouteFromIdToPoint("S1", "2", "5.0", "25.0", ServerType.AOS);
		assertTrue(aos, aos.startsWith("https://m5.amap.com/ws/transfer/navigation/indoor?"));
		assertTrue(aos, aos.contains("&startid=S1&") && aos.contains("&stopfloor=2&") && aos.contains("&scode="));
		String lbs = builder.buildRouteById("S1", "C1", ServerType.LBS);
		// The asserted run of parameters from buildingid to start is in alphabetical order, so
		// their order is part of what the check pins down.
		assertTrue(lbs, lbs.startsWith("https://restapi.amap.com/v3/indoor/indoorroute?")
				&& lbs.contains("buildingid=R9&charset=utf-8&from=indoor_sdk&key=key-9&restype=1&start=S1&"));
	}

	@Test
	public void searchInTheBuildingTheFragmentLoadedTwice() throws Exception {
		IMIndoorMapFragment fragment = hostFragment();
		fragment.loadMap("R9", record(IMMapLoadListener.class));
		await("onMapLoadSuccess", 1);
		// Loading the same building again sets its search up again.
		fragment.loadMap("R9", 2, record(IMMapLoadListener.class));
		await("onMapLoadSuccess", 2);
		IMDataManager data = IMDataManager.getInstance();
		// Search is set up after the load reports success, so the test polls the flag on the real
		// clock for up to 5 seconds instead of idling the looper.
		long end = System.currentTimeMillis() + 5000;
		while (!data.isSearchSetUpOver()) {
			assertTrue("search not set up", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}

		// "SHOP" finds both "Shoe shop" and "Book shop", so the name match ignores case; with a
		// limit of 1 only S1 is left, the first in building order.
		assertEquals(Arrays.asList("S1", "S2"), ids(data.searchByName("SHOP", 5)));
		assertEquals(Arrays.asList("S1"), ids(data.searchByName("shop", 1)));
		// The type 0601 matches both features of type 060100, so a type search matches on a
		// prefix.
		assertEquals(Arrays.asList("S1", "S2"), ids(data.searchByType("0601", 5)));
		assertEquals("1F-01", data.searchByID("S1").getAddress());
		assertNull(data.searchByID("S9"));
		// Two-digit prefixes 05 and 15 take in the cafe and both lifts, the lifts from both
		// floors.
		assertEquals(Arrays.asList("C1", "L1", "L2"), ids(data.searchByCategories(Arrays.asList("05", "15"), 5)));
		// From (5,5) on floor 1 within 20: S1's centre is 0 away and C1's centre (25,5) exactly
		// 20, so the limit is inclusive; L1 at (42,2) is about 37 away and left out.
		assertEquals(Arrays.asList("S1", "C1"), ids(data.searchByDistance(5, 5, 1, 20, 5)));
		// Within 50 the floor-1 lift L1 qualifies, but L2 does not because it is on floor 2.
		assertEquals(Arrays.asList("L1"), ids(data.searchByDistanceAndCategory(5, 5, 1, 50, Arrays.asList("15"), 5)));
		// Distances are measured from S1's centre; C1 is 20 and L1 about 37 away, and S1 itself
		// has type 06 and is not returned.
		assertEquals(Arrays.asList("C1", "L1"), ids(data.searchByIDAndCategory("S1", 50, Arrays.asList("05", "15"), 5)));
		// Each type appears once, sorted ascending, whatever the order of the features.
		assertEquals(Arrays.asList("050100", "060100", "150500"), data.getAllSearchType());
	}

	@Test
	public void plannedRouteIsShownAndCleared() {
		IMIndoorMapFragment fragment = hostFragment();
		new IMRoutePlanning(app, record(IMRoutePlanningListener.class)).excutePlanningPoiToPoi("S1", "C1", "R9");
		await("onPlanningSuccess", 1);
		// The rest of the event is the JSON string the listener received.
		String json = events.get(0).substring("onPlanningSuccess:".length());

		fragment.setRouteData(json);
		fragment.setRouteStart("S1");
		fragment.setRouteStop("C1");
		// The fragment keeps the route in the IMDataManager singleton, and clearRouteResult resets
		// it to an empty string, not null.
		assertEquals(json, IMDataManager.getInstance().getRouteData());
		fragment.clearRouteResult();
		assertEquals("", IMDataManager.getInstance().getRouteData());
	}

	@Test
	public void extensionDetailById() {
		IMDataManager data = IMDataManager.getInstance();
		// Each line is an id and its detail, split at the bar.
		data.setExtensionData("S1|Open 9-21\nC1|Wi-Fi\n".getBytes(StandardCharsets.UTF_8));
		data.setDrawExtensionEnable(true);
		assertEquals("Open 9-21", data.getExtensionDetail("S1"));
		// An id with no extension line gives an empty string, not null.
		assertEquals("", data.getExtensionDetail("L1"));
	}

	@Test
	public void lngLatMetreRoundTrip() {
		// 20037508.34 m is π times the 6378137 m radius used by Web Mercator, the x reached at 180
		// degrees of longitude.
		assertEquals(20037508.34, IMDataManager.convertLngLatToMeter(180, 0).getX(), 0.01);
		IMPoint metres = IMDataManager.convertLngLatToMeter(116.397, 39.908);
		// Converting to metres and back must return the same longitude and latitude to within 1e-9
		// degrees.
		IMPoint lngLat = IMDataManager.convertMeterToLngLat(metres.getX(), metres.getY());
		assertEquals(116.397, lngLat.getX(), 1e-9);
		assertEquals(39.908, lngLat.getY(), 1e-9);
	}

	@Test
	public void loadTaskLoadsABuildingIntoTheMapView() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		final IndoorMapView view = new IndoorMapView(activity);
		// The task is asked for floor 2 of R9, which the later check on the current floor
		// confirms.
		IMMapLoadTask task = new IMMapLoadTask(activity, "R9", 2, record(IMMapLoadListener.class));
		task.setFloorListViewCallBack(obj -> events.add("floors:" + IMDataManager.getInstance().getFloorInfoList("R9").size()));
		task.setPlottingRulerViewCallBack(obj -> events.add("ruler"));
		// The GL callback hands over a Boolean that the view takes as its request-valid flag
		// before it starts rendering.
		task.setIndoorGLMapViewCallBack(obj -> {
			view.setRequestValid((Boolean) obj);
			view.startRendering();
		});
		task.execute("R9");
		// The test waits for "ruler" and then expects the floor and load-success events to be
		// present as well.
		await("ruler", 1);

		assertTrue(events.toString(), events.containsAll(Arrays.asList("floors:2", "onMapLoadSuccess")));
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
		assertEquals("R9", view.getCurrentBuildingId());
		assertEquals(2, IMDataManager.getInstance().getCurrentFloorNo());
		assertEquals(IMTaskStatus.COMPLETE, task.getDownloadTaskStatus());

		// A pan on the view goes through its gesture controller.
		view.setMapEventListener(record(IMMapEventListener.class));
		// Lets the view's posted work run before the touches reach it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long down = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 105 },
				{ MotionEvent.ACTION_MOVE, 125 }, { MotionEvent.ACTION_MOVE, 145 }, { MotionEvent.ACTION_UP, 145 } }) {
			// Each event is stamped 50 ms after the one before, so the gesture has a timeline to
			// follow.
			SystemClock.sleep(50);
			// Each event carries the down time, its own time, the action, x, a fixed y of 200 and
			// meta state 0.
			view.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), e[0], e[1], 200, 0));
		}
		// The one reported translate of 20 matches the last 20 px move, from 125 to 145.
		assertTrue(events.toString(), events.containsAll(Arrays.asList("onTranslateBegin", "onTranslate:20.0:-0.0", "onTranslateEnd")));
	}

	private IMIndoorMapFragment hostFragment() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		IMIndoorMapFragment fragment = new IMIndoorMapFragment();
		// commitNow attaches the fragment at once, so its view exists when this returns.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/**
	 * Keeps the order of the results, which the search assertions depend on.
	 */
	private static List<String> ids(List<? extends IMSearchResult> results) {
		List<String> ids = new ArrayList<String>();
		for (IMSearchResult result : results) {
			ids.add(result.getId());
		}
		return ids;
	}

	/** A listener that writes each call as "method:arg:arg" into events. */
	private <T> T record(Class<T> type) {
		// The handler returns null for every call, which fits listener methods that return void or
		// an object; a method returning a primitive would make the proxy call throw.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			StringBuilder sb = new StringBuilder(method.getName());
			// args is null for methods without parameters.
			for (Object arg : args == null ? new Object[0] : args) {
				sb.append(':').append(arg);
			}
			events.add(sb.toString());
			return null;
		}));
	}

	/** Runs the main looper until count events start with the prefix. */
	private void await(String prefix, int count) {
		long end = System.currentTimeMillis() + 10000;
		// Counts matching events afresh on each pass and fails after 10 seconds, with the events
		// seen so far in the message.
		while (events.stream().filter(e -> e.startsWith(prefix)).count() < count) {
			assertTrue("no " + prefix + " in " + events, System.currentTimeMillis() < end);
			// Runs callbacks posted to the main looper, and the sleep gives background threads
			// time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
