/*
 * Drives WalkNaviRouter against a local walking route server whose URL reaches the router through
 * the navi.route.url system property. Frame records every host callback; request() gets the router
 * from getInstance, prepares its URL, asks for a route from START and waits for a final request
 * state. Tests then feed GPS fixes, run the emulated walk or inject server responses, and the last
 * two call PromptGenerator and RouteMatcher directly. tearDown stops the router and server and
 * clears the property.
 */
package com.amap.api.navi.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;


import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviRoute;
import com.autonavi.tbt.CarLocation;
import com.autonavi.tbt.FrameForTBT;
import com.autonavi.tbt.NaviGuideItem;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.routeserver.WalkingRouteServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalkNaviRouterTest {
	static final NaviLatLng START = new NaviLatLng(39.9, 116.4);

	/** Records what the router tells the host. */
	static class Frame implements FrameForTBT {
		final List<Integer> states = new CopyOnWriteArrayList<>();
		final List<String> sounds = new CopyOnWriteArrayList<>();
		final List<NaviInfo> infos = new CopyOnWriteArrayList<>();
		final List<CarLocation> cars = new CopyOnWriteArrayList<>();
		volatile int arrived, offRoutes, emulatorEnds;

		public void arriveWay(int id) { arrived++; }
		public void setRouteRequestState(int state) { states.add(state); }
		public void playNaviSound(int type, String text) { sounds.add(type + ":" + text); }
		public void updateNaviInfo(NaviInfo info) { infos.add(info); }
		public void endEmulatorNavi() { emulatorEnds++; }
		public void offRoute() { offRoutes++; }
		public void carLocationChange(CarLocation location) { cars.add(location); }
	}

	WalkingRouteServer server;
	Frame frame = new Frame();
	WalkNaviRouter router;

	@Before
	public void setUp() throws Exception {
		server = new WalkingRouteServer().start();
		System.setProperty("navi.route.url", server.url());
	}

	@After
	public void tearDown() {
		if (router != null) {
			router.stop();
		}
		server.stop();
		System.clearProperty("navi.route.url");
	}

	/**
	 * Sets or omits the key in the application's meta-data through Robolectric's package-manager
	 * shadow; null leaves it empty, which errorInfoGivesItsState uses to get state 13.
	 */
	void setKey(String key) {
		Context context = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		if (key != null) {
			metaData.putString("com.amap.api.navi.apikey", key);
		}
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = metaData;
	}

	/** Requests a route from START to the point dLat/dLng away and waits for the final state. */
	int request(double dLat, double dLng) throws InterruptedException {
		router = WalkNaviRouter.getInstance(RuntimeEnvironment.getApplication(), null, frame);
		router.prepareUrl();
		// 1 means the request was taken; its outcome arrives later through setRouteRequestState.
		assertEquals(1, router.requestRoute(START,
				new NaviLatLng(START.getLatitude() + dLat, START.getLongitude() + dLng)));
		// 1, 3 and 13 are the end states seen in these tests; 4 and 5 can come before them, so the
		// last recorded state is returned.
		waitFor(() -> frame.states.contains(1) || frame.states.contains(3) || frame.states.contains(13), 20000);
		return frame.states.get(frame.states.size() - 1);
	}

	static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms until the condition holds or the time runs out; the assertion checks
		// once more, so a condition met at the deadline still passes.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static Location fix(NaviLatLng at, float bearing, long time) {
		Location location = new Location("gps");
		location.setLatitude(at.getLatitude());
		location.setLongitude(at.getLongitude());
		location.setBearing(bearing);
		location.setSpeed(1.4f);
		location.setTime(time);
		return location;
	}

	@Test
	public void routeFromServerIsParsedAndReported() throws Exception {
		setKey("test-key");
		// 0.0009 degrees north is about 100 m and 0.0012 degrees east at latitude 39.9 about 102
		// m, so the route totals about 202 m, inside the 190 to 210 check.
		assertEquals(1, request(0.0009, 0.0012));
		NaviRoute route = router.getRoute();
		assertEquals(2, route.getStepCount());
		assertEquals(route.getSteps().get(0).getLength() + route.getSteps().get(1).getLength(), route.getLength());
		assertTrue(route.getLength() > 190 && route.getLength() < 210);
		NaviGuideItem[] guides = router.getNaviGuideList();
		assertEquals(2, guides.length);
		assertEquals("东西大街", guides[0].m_Name);
		assertEquals(2, guides[0].m_Icon); // 左转
		assertEquals(15, guides[1].m_Icon); // 到达目的地
		assertEquals(39.9009, guides[1].m_Latitude, 1e-6);
		assertEquals(116.4012, guides[1].m_Longitude, 1e-6);
	}

	@Test
	public void gpsFixesAlongRouteGiveInfoPromptsAndArrival() throws Exception {
		setKey("test-key");
		assertEquals(1, request(0.0009, 0.0012));
		assertEquals(1, router.startGPSNavi());
		// The first prompt, type 2, gives the total length, the time and the first turn.
		assertEquals("2:导航开始,全程202米,耗时3分钟,前方100米请左转进入南北大街", frame.sounds.get(0));
		long time = 1000000;
		for (int k = 0; k <= 10; k++) {
			// Eleven fixes heading 90 degrees, 1000 ms apart, step 0.00012 degrees, about 10 m,
			// east from START to the corner at 116.4012.
			router.setGpsInfo(1, fix(new NaviLatLng(39.9, 116.4 + 0.00012 * k), 90, time += 1000));
			if (k == 3) {
				assertEquals(1, router.playNaviManual());
				assertEquals("1:前方110米,请左转进入南北大街", frame.sounds.get(frame.sounds.size() - 1));
			}
		}
		assertTrue(frame.sounds.toString(), frame.sounds.contains("2:前方请左转进入南北大街"));
		for (int k = 1; k <= 10; k++) {
			// Ten fixes heading 0 degrees step about 10 m north from the corner to the destination
			// latitude 39.9009.
			router.setGpsInfo(1, fix(new NaviLatLng(39.9 + 0.00009 * k, 116.4012), 0, time += 1000));
		}
		assertTrue(frame.sounds.toString(), frame.sounds.contains("2:前方到达目的地"));
		assertEquals(1, frame.arrived);
		assertEquals(0, frame.offRoutes);
		// The sixth car position is matched to the route, status 1.
		assertEquals(1, frame.cars.get(5).m_MatchStatus);
		// Index 0 comes from starting navigation, so index 1 is the first info driven by a fix.
		NaviInfo first = frame.infos.get(1);
		NaviInfo later = frame.infos.get(frame.infos.size() - 1);
		assertTrue(first.getPathRetainDistance() > later.getPathRetainDistance());
		assertEquals(116.4012, later.m_Longitude, 1e-5);
	}

	@Test
	public void fixesFarOffTheRouteGiveOffRoute() throws Exception {
		setKey("test-key");
		assertEquals(1, request(0.0009, 0.0012));
		router.startGPSNavi();
		router.setGpsInfo(1, fix(START, 90, 1000));
		assertEquals(0, frame.offRoutes);
		// 39.903 is about 330 m north of START, far from the east-going first leg; two such fixes
		// bring one off-route report.
		router.setGpsInfo(1, fix(new NaviLatLng(39.903, 116.4), 90, 2000));
		router.setGpsInfo(1, fix(new NaviLatLng(39.903, 116.4), 90, 3000));
		assertEquals(1, frame.offRoutes);
		// The third car position, from the first far fix, is unmatched, status 0.
		assertEquals(0, frame.cars.get(2).m_MatchStatus);
	}

	@Test
	public void emulatedWalkReachesTheEnd() throws Exception {
		setKey("test-key");
		// A short route, about 33 m north and 34 m east, so the walk ends within the 30-second
		// wait.
		assertEquals(1, request(0.0003, 0.0004));
		router.setEmulatorSpeed(36);
		assertEquals(1, router.startEmulatorNavi());
		assertEquals(0, router.startEmulatorNavi()); // one walk at a time
		waitFor(() -> frame.emulatorEnds == 1, 30000);
		assertEquals("2:模拟导航开始,前方请左转进入南北大街", frame.sounds.get(0));
		assertEquals("1:模拟导航结束", frame.sounds.get(frame.sounds.size() - 1));
		NaviInfo reset = frame.infos.get(frame.infos.size() - 1);
		// After the walk ends the last info is reset to START.
		assertEquals(START.getLatitude(), reset.m_Latitude, 1e-9);
		assertTrue(frame.infos.size() > 5);

		// Stopped and started again at once: the stopped walk leaves the new one running to the end.
		assertEquals(1, router.startEmulatorNavi());
		// Stopping counts as one emulator end and the new walk's end makes three.
		router.stopNavi();
		assertEquals(1, router.startEmulatorNavi());
		waitFor(() -> frame.emulatorEnds == 3, 30000);
		// The last info is the reset, so the one before it is the walk's final position at the
		// route's end point.
		NaviInfo last = frame.infos.get(frame.infos.size() - 2);
		assertEquals(router.getRoute().getEndPoint().getLatitude(), last.m_Latitude, 1e-9);

		// Under 4 km/h the walk still moves, and a failed re-route meanwhile ends it as its end does.
		router.setEmulatorSpeed(3);
		// Cleared so the first two infos both come from the slow walk.
		frame.infos.clear();
		assertEquals(1, router.startEmulatorNavi());
		waitFor(() -> frame.infos.size() >= 2, 5000);
		assertTrue(frame.infos.get(1).m_Longitude != frame.infos.get(0).m_Longitude
				|| frame.infos.get(1).m_Latitude != frame.infos.get(0).m_Latitude);
		byte[] body = "{\"status\":\"1\",\"info\":\"OK\",\"route\":{}}".getBytes(StandardCharsets.UTF_8);
		// The body is OK yet has no paths, which answerWithoutPathsGivesState5 shows fails as
		// state 5.
		router.onRouteResponse(20, 0, body, body.length);
		waitFor(() -> frame.emulatorEnds == 4, 5000);
	}

	@Test
	public void failedRequestGivesState3() throws Exception {
		setKey("test-key");
		// Replacing "walking" with "nowhere" in the URL makes the request fail: state 3 and no
		// route.
		System.setProperty("navi.route.url", server.url().replace("walking", "nowhere"));
		assertEquals(3, request(0.0009, 0.0012));
		assertNull(router.getRoute());

		System.setProperty("navi.route.url", server.url());
		// prepareUrl runs again so the re-route uses the restored URL.
		router.prepareUrl();
		assertEquals(0, router.reroute(0, 0)); // no position yet
		// Longitude comes before latitude: 116.4, 39.9 is START.
		router.updatePosition(1, 116.4, 39.9);
		assertEquals(1, router.reroute(0, 0));
		waitFor(() -> frame.states.contains(1), 20000);
		assertEquals(2, router.getRoute().getStepCount());
	}

	@Test
	public void mutedBroadcastGivesNoGuidancePrompts() throws Exception {
		setKey("test-key");
		assertEquals(1, request(0.0009, 0.0012));
		// Mode 3 silences every prompt, the opening one included; switching back to 2 before the
		// check adds none.
		router.setBroadcastMode(3);
		router.startGPSNavi();
		for (int k = 0; k <= 10; k++) {
			router.setGpsInfo(1, fix(new NaviLatLng(39.9, 116.4 + 0.00012 * k), 90, 1000 * k));
		}
		router.setBroadcastMode(2);
		assertEquals("[]", frame.sounds.toString());
		assertEquals(12, frame.infos.size()); // the start and each fix
	}

	@Test
	public void errorInfoGivesItsState() throws Exception {
		setKey(null);
		// Without a key the router reports 4, then 5, then 13, and keeps no route.
		assertEquals(13, request(0.0009, 0.0012));
		assertEquals("[4, 5, 13]", frame.states.toString());
		assertNull(router.getRoute());
	}

	@Test
	public void answerWithoutPathsGivesState5() {
		// No request is made; the response goes straight into onRouteResponse.
		router = WalkNaviRouter.getInstance(RuntimeEnvironment.getApplication(), null, frame);
		byte[] body = "{\"status\":\"1\",\"info\":\"OK\",\"route\":{}}".getBytes(StandardCharsets.UTF_8);
		router.onRouteResponse(20, 0, body, body.length);
		assertEquals("[5]", frame.states.toString());
		assertNull(router.getRoute());
		// With no route the emulator does not start and returns 0.
		assertEquals(0, router.startEmulatorNavi());
	}

	@Test
	public void stepAfterANullStepGetsItsPrompts() {
		com.amap.api.navi.model.NaviStep step = new com.amap.api.navi.model.NaviStep();
		step.setLength(200);
		step.setAction("左转");
		// 0.0018 degrees north of START is about 200 m, matching the step's set length.
		step.setPoints(java.util.Arrays.asList(START, new NaviLatLng(39.9018, 116.4)));
		NaviRoute route = new NaviRoute();
		route.setSteps(java.util.Arrays.asList(null, step));
		// The null first step does not stop prompts for the next one; get(1) takes the list for
		// the step at index 1.
		List<com.amap.api.navi.model.NaviPrompt> prompts = PromptGenerator.getInstance().buildPrompts(route).get(1);
		// As the last step, its first prompt names the arrival, 20 m short of the step's 200 m.
		assertEquals("前方180米，到达目的地", prompts.get(0).text);
	}

	@Test
	public void headingNearNorthSnapsToTheSegmentWalked() {
		// A U-turn: south 100 m, east 20 m, back north 2 degrees east of north. A fix 8 m from the way
		// south and 14 m from the way back, heading 359 degrees, belongs to the way back (segment 2).
		NaviRoute route = new NaviRoute();
		// South from 39.9009 to START, east 0.000234 degrees, then north to 39.9009 with 0.000041
		// degrees more east, about 3.5 m over 100 m, which gives the 2-degree lean.
		route.setPoints(java.util.Arrays.asList(new NaviLatLng(39.9009, 116.4), START,
				new NaviLatLng(39.9, 116.400234), new NaviLatLng(39.9009, 116.400275)));
		com.amap.api.navi.model.NaviStep step = new com.amap.api.navi.model.NaviStep();
		step.setEndIndex(3);
		route.setSteps(java.util.Collections.singletonList(step));
		RouteMatcher matcher = RouteMatcher.getInstance(frame);
		matcher.setRoute(route);
		matcher.setGuidanceEnabled(true);
		for (int k = 1; k <= 4; k++) { // snapping needs five fixes, so four far ones first
			// 39.91 lies about 1 km north of the route.
			matcher.matchLocation(fix(new NaviLatLng(39.91, 116.4), 359, 1000 * k), 1);
		}
		// 39.90045 sits halfway up both legs; point index 2 starts the last segment, the way back
		// north.
		assertEquals(2, matcher.matchLocation(fix(new NaviLatLng(39.90045, 116.4000937), 359, 5000), 1).getPointIndex());
		matcher.destroy();
	}
}
