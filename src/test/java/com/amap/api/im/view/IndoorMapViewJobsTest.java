/*
 * Exercises the map view once a building is in the engine: B001 is parsed directly through
 * IMJniWrapper, with no server and no download. setUp hosts the fragment, reports the map view's
 * size to the engine, loads floor 1 and installs a listener that turns each map event into a
 * "method:arg" string in events. Gestures are runs of MotionEvents built by touch, spaced 50 ms
 * apart on the Robolectric clock, with downTime carried from each ACTION_DOWN to the rest of its
 * gesture. Results are read from fragment getters, from the selection record of the IndoorEngine
 * singleton, from private fields and from the fragment's child views.
 */
package com.amap.api.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.im.data.IMDataManager;
import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.mapcore.IMFloorInfo;
import com.amap.api.im.mapcore.IMPoint;
import com.amap.im.demo.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.indoorengine.IndoorEngine;

/**
 * The map view's jobs once a building is loaded: gestures by MotionEvents on the map view, the
 * camera calls, compass, scale bar, overlays, selection, centring, location and coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapViewJobsTest {

	/**
	 * S1 spans 0..20 by 0..10 and S2 spans 30..50 by 20..40, so their centres are (10,5) and
	 * (40,30) and both together span 0..50 by 0..40, centred on (25,20).
	 */
	private static final String MALL = "building|B001|3|1|商场|Mall\nfloor|-1|B1|地下一层\nfloor|1|F1|一层\nfloor|2|F2|二层\n"
			+ "feature|S1|1|050100|Cafe|0,0;20,0;20,10;0,10\nfeature|S2|1|060100|Shop|30,20;50,20;50,40;30,40\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<String> events = new ArrayList<String>();
	private IMIndoorMapFragment fragment;
	private View map;
	/**
	 * cx and cy are the centre of the map view in pixels, fixed from its size in setUp.
	 */
	private float cx;
	private float cy;
	/**
	 * Set by each ACTION_DOWN and reused by every later event of the same gesture, as MotionEvent
	 * expects.
	 */
	private long downTime;

	@Before
	public void setUp() throws Exception {
		IMDataManager.getInstance().setDataPath(tmp.newFolder().getPath());
		IMJniWrapper.jniParseBuildingData(MALL.getBytes(StandardCharsets.UTF_8), false);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new IMIndoorMapFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Runs the posted work of attaching the fragment, so the map view has its size before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		map = ((ViewGroup) fragment.getView()).getChildAt(0);
		// What the renderer tells the engine once the surface has its size.
		com.amap.api.im.mapcore.IMJniWrapper.jniSurfaceChanged(map.getWidth(), map.getHeight());
		cx = map.getWidth() / 2f;
		cy = map.getHeight() / 2f;
		// Floor 1 holds both S1 and S2, which the selection and centring tests tap on and read
		// back.
		IMDataManager.getInstance().loadBuildingData("B001", 1);
		fragment.setMapEventListener((IMMapEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMMapEventListener.class }, (proxy, method, args) -> {
					StringBuilder sb = new StringBuilder(method.getName());
					for (Object arg : args == null ? new Object[0] : args) {
						sb.append(':').append(arg);
					}
					events.add(sb.toString());
					return null;
				}));
	}

	@Test
	public void panMovesTheMapWithTheFingerAndFlings() {
		// The map coordinate under the view centre, taken before the pan so that its screen
		// position can be traced afterwards.
		IMPoint p = fragment.convertScreenToCoordinate(cx, cy);
		pan();
		// The 5 px first move raises no report of its own, so the first onTranslate covers 100 to
		// 125 and 200 to 210, and the second covers 125 to 145 and 210 to 220; a finger moving
		// down is reported as negative y.
		assertEquals(Arrays.asList("onTranslateBegin", "onTranslate:25.0:-10.0", "onTranslate:20.0:-10.0", "onTranslateEnd"), events);
		IMPoint s = fragment.convertCoordinateToScreen(p.getX(), p.getY());
		// 45 px right and 20 px down with the finger, then on by the fling.
		assertTrue(s.getX() - cx > 45 && s.getY() - cy > 20);
	}

	@Test
	public void pinchScalesTheMap() {
		double unit = fragment.getScaleUnit();
		pinch();
		assertEquals("onScaleBegin", events.get(0));
		// The fingers sit at 60 and 260, so the focus is their midpoint (160,260), and the first
		// report, at the second finger's down, has a factor of 1.0.
		assertEquals("onScale:1.0:160.0:260.0", events.get(1));
		assertEquals("onScaleEnd", events.get(events.size() - 1));
		double factor = 1;
		for (String e : events) {
			factor *= e.startsWith("onScale:") ? Double.parseDouble(e.split(":")[1]) : 1;
		}
		// The finger spacing grows 200, 220, 240, 260 px, so the factors multiply towards 260/200
		// = 1.3; the check asks only for more than 1.08.
		assertTrue(factor > 1.08);
		// The scale unit is map units per pixel, so zooming in by the combined factor divides it
		// by that factor.
		assertEquals(unit / factor, fragment.getScaleUnit(), unit * 1e-5);
	}

	@Test
	public void doubleTapZoomsInTwice() {
		double unit = fragment.getScaleUnit();
		tap(160, 200);
		tap(160, 200);
		// The double tap zooms in by 2 around the tapped point, which halves the unit.
		assertTrue(events.contains("onScale:2.0:160.0:200.0"));
		assertEquals(unit / 2, fragment.getScaleUnit(), unit * 1e-6);
	}

	@Test
	public void doubleTapSelectsNothing() {
		IMPoint cafe = fragment.convertCoordinateToScreen(10, 5);
		tap((float) cafe.getX(), (float) cafe.getY());
		tap((float) cafe.getX(), (float) cafe.getY());
		// Waits long enough for any single-tap confirmation to fire, so its absence means the
		// double tap left the cafe unselected.
		pause();
		assertTrue(events.contains("onScaleEnd"));
		assertFalse(events.toString().contains("onSelectedPoi"));
	}

	@Test
	public void twoFingerRotateTurnsTheMapAndTheCompass() throws Exception {
		// The map view sits 150 px below the top of the screen, its fingers near its own top.
		rotate(150);
		assertTrue(events.contains("onRotateBegin") && events.contains("onRotateEnd"));
		double rotated = 0;
		for (String e : events) {
			rotated += e.startsWith("onRotate:") ? Double.parseDouble(e.split(":")[1]) : 0;
		}
		// The fingers turn 40 degrees clockwise on the screen, and the per-event angles add up to
		// -40.
		assertEquals(-40, rotated, 0.01);
		assertEquals(-40, fragment.getMapRotation(), 0.01);
		// The compass angle is kept within 0..360, so a map rotation of -40 shows as 320.
		assertEquals(320, compassAngle(), 1);
	}

	@Test
	public void twoFingerVerticalDragInclinesTheMap() {
		incline();
		assertEquals("onInclineBegin", events.get(0));
		// An 80 px climb in steps of 10 px gives a first report of 10.0 and ends with the map
		// inclined 40 degrees.
		assertTrue(events.get(1).startsWith("onIncline:10.0:"));
		assertEquals("onInclineEnd", events.get(events.size() - 1));
		assertEquals(40, fragment.getMapIncline(), 0.01);
	}

	@Test
	public void singleTapSelectsTheFeatureUnderTheFinger() {
		IMPoint cafe = fragment.convertCoordinateToScreen(10, 5);
		tap((float) cafe.getX(), (float) cafe.getY());
		// A single tap is confirmed once the double-tap time has passed.
		pause();
		// The selection is reported before the tap itself, whose coordinates are S1's centre in
		// map units.
		assertEquals("onSelectedPoi:S1", events.get(0));
		String[] tapped = events.get(1).split(":");
		assertEquals("onSingleTap", tapped[0]);
		assertEquals(10, Double.parseDouble(tapped[1]), 0.01);
		assertEquals(5, Double.parseDouble(tapped[2]), 0.01);
		assertEquals("S1", fragment.getCurrentSelectSourceId());

		// (25,15) lies between S1 and S2 but inside neither, so the tap clears the selection.
		IMPoint between = fragment.convertCoordinateToScreen(25, 15);
		pause();
		tap((float) between.getX(), (float) between.getY());
		pause();
		assertEquals("", fragment.getCurrentSelectSourceId());
	}

	@Test
	public void longPressIsReported() {
		longPress();
		assertTrue(events.contains("onLongPress"));
	}

	@Test
	public void switchedOffGesturesAreIgnored() {
		IMPoint p = fragment.convertScreenToCoordinate(cx, cy);
		double unit = fragment.getScaleUnit();
		// Each switch is turned off just before its own gesture runs, so every gesture meets a
		// disabled handler.
		fragment.setMapTranslateEnable(false);
		pan();
		fragment.setMapScaleEnable(false);
		pinch();
		fragment.setMapRotateEnable(false);
		rotate(0);
		fragment.setMapInclineEnable(false);
		incline();
		fragment.setMapSingleTapEnable(false);
		fragment.setMapDoubleTapEnable(false);
		tap(160, 200);
		tap(160, 200);
		fragment.setMapLongPressEnable(false);
		longPress();
		// Translate and single tap are switched back on, but the global switch then turns all
		// gestures off, and the pan and tap that follow must still do nothing.
		fragment.setMapTranslateEnable(true);
		fragment.setMapSingleTapEnable(true);
		fragment.setGestureEnable(false);
		pan();
		tap(160, 200);
		pause();

		// No gesture raised any event, and the camera is exactly where setUp left it.
		assertEquals(Arrays.asList(), events);
		assertEquals(unit, fragment.getScaleUnit(), 0);
		assertEquals(0, fragment.getMapRotation(), 0);
		assertEquals(0, fragment.getMapIncline(), 0);
		IMPoint s = fragment.convertCoordinateToScreen(p.getX(), p.getY());
		assertEquals(cx, s.getX(), 1e-3);
		assertEquals(cy, s.getY(), 1e-3);

		fragment.setGestureEnable(true);
		pause();
		tap(160, 200);
		pause();
		// With gestures back on the tap is handled again, and its first event is a selection.
		assertTrue(events.get(0).startsWith("onSelectedPoi"));
	}

	@Test
	public void cameraCallsAndZoomButtons() {
		double unit = fragment.getScaleUnit();
		IMPoint c = fragment.convertScreenToCoordinate(cx, cy);
		fragment.getView().findViewById(R.id.btn_zoomin).performClick();
		// The zoom-in button halves the unit; two zoomOut calls then double it twice, to twice the
		// starting value.
		assertEquals(unit / 2, fragment.getScaleUnit(), unit * 1e-6);
		fragment.zoomOut();
		fragment.zoomOut();
		assertEquals(unit * 2, fragment.getScaleUnit(), unit * 1e-6);
		// Zooms keep the view's centre.
		assertScreen(cx, cy, fragment.convertCoordinateToScreen(c.getX(), c.getY()));

		fragment.setMapRotate(90);
		fragment.setMapIncline(30);
		// setMapScale is measured from the starting scale and not from the current one: scale 4
		// gives the starting unit divided by 4, even though the unit was twice the start before
		// this call.
		fragment.setMapScale(4);
		fragment.setMapTranslate(30, 40);
		assertEquals(90, fragment.getMapRotation(), 1e-3);
		assertEquals(30, fragment.getMapIncline(), 1e-3);
		assertEquals(unit / 4, fragment.getScaleUnit(), unit * 1e-6);
		// A translate of (30,40) moves the map 30 px right and 40 px up on the screen.
		assertScreen(cx + 30, cy - 40, fragment.convertCoordinateToScreen(c.getX(), c.getY()));

		// resetMap returns rotation, incline, scale and position to what setUp left.
		fragment.resetMap();
		assertEquals(0, fragment.getMapRotation(), 0);
		assertEquals(0, fragment.getMapIncline(), 0);
		assertEquals(unit, fragment.getScaleUnit(), unit * 1e-6);
		assertScreen(cx, cy, fragment.convertCoordinateToScreen(c.getX(), c.getY()));
	}

	@Test
	public void compassFollowsRotationAndResetsTheMap() throws Exception {
		View compass = find((ViewGroup) fragment.getView(), CompassView.class);
		double unit = fragment.getScaleUnit();
		fragment.setMapRotate(90);
		assertEquals(90, compassAngle());
		fragment.setMapIncline(30);
		// A click resets rotation and incline; the long click further down also puts the scale
		// back.
		compass.performClick();
		assertEquals(0, fragment.getMapRotation(), 0);
		assertEquals(0, fragment.getMapIncline(), 0);
		assertEquals(0, compassAngle());

		fragment.setMapRotate(45);
		fragment.setMapScale(2);
		fragment.setMapTranslate(10, 10);
		compass.performLongClick();
		assertEquals(0, fragment.getMapRotation(), 0);
		assertEquals(unit, fragment.getScaleUnit(), unit * 1e-6);
		assertEquals(0, compassAngle());
	}

	@Test
	public void scaleBarShowsOneTwoOrFiveTimesAPowerOfTenAndFollowsZoom() {
		fragment.resetMapScale();
		double unit = fragment.getScaleUnit();
		// 200 px of map in metres, and the length the bar then labels
		double[][] cases = { { 7.4, 10 }, { 3.2, 5 }, { 1.6, 2 }, { 1.4, 1 }, { 0.5, 1 }, { 740, 1000 }, { 36, 50 } };
		for (double[] c : cases) {
			// setMapScale(unit*200/m) makes the unit m/200 per pixel; for 7.4 that is 0.037, so
			// 200 px span 7.4 m.
			fragment.setMapScale((float) (unit * 200 / c[0]));
			assertEquals((int) c[1], fragment.getPlottingScaleNumber());
			// The bar is the label's length in pixels: 10 at 0.037 per pixel is about 270 px.
			assertEquals(c[1] / fragment.getScaleUnit(), fragment.getPlottingScaleLength(), 1e-3);
		}
		// 36 m become 144 m.
		fragment.getView().findViewById(R.id.btn_zoomout).performClick();
		fragment.getView().findViewById(R.id.btn_zoomout).performClick();
		assertEquals(100, fragment.getPlottingScaleNumber());
		// The unit label has a default, and setPlottingScaleUnit replaces it with any given text.
		assertEquals("米", fragment.getPlottingScaleUnit());
		fragment.setPlottingScaleUnit("m");
		assertEquals("m", fragment.getPlottingScaleUnit());
	}

	@Test
	public void inclineStaysWithinZeroToSixtyDegrees() {
		fragment.setMapIncline(80);
		// Angles are clamped to 0..60, so 80 becomes 60 and -10 becomes 0.
		assertEquals(60, fragment.getMapIncline(), 1e-3);
		fragment.setMapIncline(-10);
		assertEquals(0, fragment.getMapIncline(), 0);
	}

	@Test
	public void overlaysHideAndShow() {
		ViewGroup root = (ViewGroup) fragment.getView();
		fragment.hideFloorView();
		fragment.hideAmapLogo();
		fragment.hideZoomView();
		fragment.hideCompassView();
		fragment.hidePlottingScale();
		// Starts at child 1, because child 0 is the map view, which none of these calls hides.
		for (int i = 1; i < root.getChildCount(); i++) {
			assertEquals(View.GONE, root.getChildAt(i).getVisibility());
		}
		assertEquals(View.VISIBLE, map.getVisibility());
		fragment.showFloorView();
		fragment.showAmapLogo();
		fragment.showZoomView();
		fragment.showCompassView();
		fragment.showPlottingScale();
		for (int i = 0; i < root.getChildCount(); i++) {
			assertEquals(View.VISIBLE, root.getChildAt(i).getVisibility());
		}
	}

	@Test
	public void selectHighlightAndClear() throws Exception {
		fragment.selectFeature("S1");
		// Selections take effect only when the renderer applies them on a frame, so each one is
		// read after drawFrame.
		drawFrame();
		assertEquals("S1", IndoorEngine.get().selection.selected);
		fragment.selectFeatureList(Arrays.asList("S1", "S2"));
		drawFrame();
		// A list is stored with its ids joined by semicolons.
		assertEquals("S1;S2", IndoorEngine.get().selection.selected);
		fragment.selectSearchResult("S2");
		drawFrame();
		assertEquals("S2", IndoorEngine.get().selection.searchResults);
		fragment.selectSearchResultList(Arrays.asList("S1", "S2"));
		drawFrame();
		assertEquals("S1;S2", IndoorEngine.get().selection.searchResults);
		fragment.setFeatureHighlight("S1");
		// A highlight is visible in the engine at once, with no frame in between.
		assertEquals("S1", IndoorEngine.get().selection.highlighted);
		fragment.setFeatureHighlight(Arrays.asList("S1", "S2"));
		assertEquals("S1;S2", IndoorEngine.get().selection.highlighted);

		fragment.clearSelected();
		fragment.clearHighlight();
		fragment.clearSearchResult();
		// The joined text is empty only if all three fields are empty strings; a null would show
		// as "null".
		assertEquals("", IndoorEngine.get().selection.selected + IndoorEngine.get().selection.highlighted
				+ IndoorEngine.get().selection.searchResults);
	}

	@Test
	public void centreOnCoordinateScreenPointAndFeatures() {
		// The map is rotated first, so centring is checked under rotation.
		fragment.setMapRotate(30);
		fragment.setCoordinateCenter(42, 17, 1);
		assertScreen(cx, cy, fragment.convertCoordinateToScreen(42, 17));

		IMPoint p = fragment.convertScreenToCoordinate(40, 60);
		fragment.setScreenPointCenter(40, 60);
		assertScreen(cx, cy, fragment.convertCoordinateToScreen(p.getX(), p.getY()));

		fragment.setFeatureCenter("S1");
		// One feature is centred on its own centre, S1's (10,5), and the pair on the centre of
		// their joint extent, (25,20).
		assertScreen(cx, cy, fragment.convertCoordinateToScreen(10, 5));
		fragment.setFeatureCenter(Arrays.asList("S1", "S2"));
		assertScreen(cx, cy, fragment.convertCoordinateToScreen(25, 20));
	}

	@Test
	public void locatingPositionAndFloorListFlag() {
		fragment.setLocatingPosition(3, 4, -1, 2.5, 90);
		// All five values reach the engine unchanged and in the given order.
		assertEquals(Arrays.toString(new double[] { 3, 4, -1, 2.5, 90 }), Arrays.toString(IndoorEngine.get().selection.locating));
		fragment.clearLocatingPosition();
		assertNull(IndoorEngine.get().selection.locating);

		IMFloorListView floors = find((ViewGroup) fragment.getView(), IMFloorListView.class);
		floors.loadFloors(floorInfos(1, 0, -1));
		fragment.showLocationOnFloorView(-1);
		// Rows follow the list 1, 0, -1, so floor -1 shows its flag in the third row.
		assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.VISIBLE), flags(floors));
		fragment.clearLocationOnFloorView();
		assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), flags(floors));
	}

	@Test
	public void floorListArrowsAndSelectedRowText() {
		IMFloorListView floors = find((ViewGroup) fragment.getView(), IMFloorListView.class);
		floors.loadFloors(floorInfos(6, 5, 4, 3, 2, 1));
		assertEquals(View.VISIBLE, floors.findViewById(R.id.indoor_floor_up).getVisibility());
		floors.loadFloors(fragment.getCurrentFloorInfoList());
		// Six floors show the up arrow, while the building's three floors hide both arrows.
		assertEquals(View.GONE, floors.findViewById(R.id.indoor_floor_up).getVisibility());
		assertEquals(View.GONE, floors.findViewById(R.id.indoor_floor_down).getVisibility());

		floors.selectFloor(-1);
		ViewGroup rows = (ViewGroup) floors.findViewById(R.id.indoor_floor_list_container);
		TextView b1 = (TextView) rows.getChildAt(2).findViewById(R.id.indoor_floor_nano);
		// Rows run F2, F1, B1, so row 2 is B1, and once selected its text is no longer #777777.
		assertNotEquals(Color.parseColor("#777777"), b1.getCurrentTextColor());
	}

	@Test
	public void screenAndMapCoordinatesConvertBothWays() {
		fragment.setMapRotate(30);
		fragment.setMapScale(2);
		IMPoint s = fragment.convertCoordinateToScreen(12, 7);
		IMPoint m = fragment.convertScreenToCoordinate(s.getX(), s.getY());
		assertEquals(12, m.getX(), 1e-6);
		assertEquals(7, m.getY(), 1e-6);
		IMPoint t = fragment.convertCoordinateToScreen(22, 7);
		// Points 10 map units apart lie 10/unit pixels apart on the screen, whatever the rotation.
		assertEquals(10 / fragment.getScaleUnit(), Math.hypot(t.getX() - s.getX(), t.getY() - s.getY()), 1e-6);
		// 30 degrees counter-clockwise: east on the map points up and to the right on the screen.
		assertEquals(-0.5, (t.getY() - s.getY()) / Math.hypot(t.getX() - s.getX(), t.getY() - s.getY()), 1e-6);
	}

	// ---- gestures: each a run of MotionEvents on the map view

	/** Past the 200 ms in which a rotate or scale holds drags back, and the double-tap time. */
	private void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private void pan() {
		// Pausing first lets the hold-back window of an earlier gesture in the same test run out
		// before the drag begins.
		pause();
		touch(0, MotionEvent.ACTION_DOWN, 100, 200);
		touch(0, MotionEvent.ACTION_MOVE, 105, 200);
		touch(0, MotionEvent.ACTION_MOVE, 125, 210);
		touch(0, MotionEvent.ACTION_MOVE, 145, 220);
		touch(0, MotionEvent.ACTION_UP, 145, 220);
	}

	private void pinch() {
		touch(0, MotionEvent.ACTION_DOWN, 60, 260);
		for (int x = 60; x >= 30; x -= 10) {
			// The second finger goes down at 260, then both fingers move 10 px further apart per
			// step, until they are at 30 and 290.
			touch(0, x == 60 ? pointer(MotionEvent.ACTION_POINTER_DOWN) : MotionEvent.ACTION_MOVE, x, 260, 320 - x, 260);
		}
		touch(0, pointer(MotionEvent.ACTION_POINTER_UP), 30, 260, 290, 260);
		touch(0, MotionEvent.ACTION_UP, 30, 260);
	}

	/** Two fingers 160 px apart turn 40 degrees clockwise around (160, 100) of the map view. */
	private void rotate(float viewTop) {
		float[] xy = null;
		for (int a = 0; a <= 40; a += 5) {
			// Each finger is 80 px from (160,100), at angles 0 to 40 in steps of 5; screen y runs
			// downward, so a growing angle turns the pair clockwise.
			float dx = (float) (80 * Math.cos(Math.toRadians(a))), dy = (float) (80 * Math.sin(Math.toRadians(a)));
			xy = new float[] { 160 - dx, 100 - dy, 160 + dx, 100 + dy };
			if (a == 0) {
				touch(viewTop, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
			}
			// At angle 0 the second finger goes down, and each later angle is a move of both
			// fingers.
			touch(viewTop, a == 0 ? pointer(MotionEvent.ACTION_POINTER_DOWN) : MotionEvent.ACTION_MOVE, xy);
		}
		touch(viewTop, pointer(MotionEvent.ACTION_POINTER_UP), xy);
		touch(viewTop, MotionEvent.ACTION_UP, xy[0], xy[1]);
	}

	/** Two fingers side by side move 80 px up the screen. */
	private void incline() {
		touch(0, MotionEvent.ACTION_DOWN, 100, 300);
		for (int k = 0; k <= 8; k++) {
			// Both fingers go up 10 px and right 1 px per step, from y 300 to y 220.
			touch(0, k == 0 ? pointer(MotionEvent.ACTION_POINTER_DOWN) : MotionEvent.ACTION_MOVE, 100 + k, 300 - 10 * k, 220 + k, 300 - 10 * k);
		}
		touch(0, pointer(MotionEvent.ACTION_POINTER_UP), 108, 220, 228, 220);
		touch(0, MotionEvent.ACTION_UP, 108, 220);
	}

	private void tap(float x, float y) {
		touch(0, MotionEvent.ACTION_DOWN, x, y);
		touch(0, MotionEvent.ACTION_UP, x, y);
	}

	private void longPress() {
		touch(0, MotionEvent.ACTION_DOWN, 160, 200);
		// The finger stays down 100 ms longer than the long-press timeout before it lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(0, MotionEvent.ACTION_UP, 160, 200);
	}

	private static int pointer(int action) {
		// Puts pointer index 1 into the action, so POINTER_DOWN and POINTER_UP refer to the second
		// finger.
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/**
	 * One event, 50 ms after the last, with pointers at the (x, y) pairs of the map view; the view
	 * sits viewTop px below the top of the screen.
	 */
	private void touch(float viewTop, int action, float... xy) {
		SystemClock.sleep(50);
		long now = SystemClock.uptimeMillis();
		downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
		PointerProperties[] properties = new PointerProperties[xy.length / 2];
		PointerCoords[] coords = new PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			// Raw positions are stored viewTop px lower, as points on the whole screen.
			coords[i].y = xy[2 * i + 1] + viewTop;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The pointer count is half the number of coordinates given; meta state, buttons, device,
		// edge flags, source and flags are all 0, with precision 1.
		MotionEvent event = MotionEvent.obtain(downTime, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// Shifts the event back into the view's own coordinates, so the view sees xy while the raw
		// positions keep the screen offset.
		event.offsetLocation(0, -viewTop);
		map.dispatchTouchEvent(event);
		// The event goes back to the pool once it has been dispatched.
		event.recycle();
	}

	// ---- reading back

	/** What the GL thread does for the next frame: apply the requested selections. */
	private void drawFrame() throws Exception {
		Field renderer = IMIndoorGLMapView.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		((MapRenderer) renderer.get(map)).applySelections();
	}

	/** The angle the compass turns to. */
	private int compassAngle() throws Exception {
		Field angle = RotateImageView.class.getDeclaredField("targetAngle");
		angle.setAccessible(true);
		// targetAngle is declared in RotateImageView and read here from the CompassView instance.
		return angle.getInt(find((ViewGroup) fragment.getView(), CompassView.class));
	}

	private static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Searches depth first in child order and returns the first view of the type, or null
			// if there is none.
			View found = type.isInstance(child) ? child : child instanceof ViewGroup ? find((ViewGroup) child, type) : null;
			if (found != null) {
				return type.cast(found);
			}
		}
		return null;
	}

	private static List<IMFloorInfo> floorInfos(int... nos) {
		List<IMFloorInfo> floors = new ArrayList<IMFloorInfo>();
		for (int no : nos) {
			// Each floor gets the name "F" plus its number and an empty second text.
			floors.add(new IMFloorInfo(no, "F" + no, ""));
		}
		return floors;
	}

	private static List<Integer> flags(IMFloorListView floors) {
		ViewGroup rows = (ViewGroup) floors.findViewById(R.id.indoor_floor_list_container);
		List<Integer> flags = new ArrayList<Integer>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			// The flag of each row is its indoor_floor_flag view, collected in row order.
			flags.add(rows.getChildAt(i).findViewById(R.id.indoor_floor_flag).getVisibility());
		}
		return flags;
	}

	private void assertScreen(double x, double y, IMPoint screen) {
		assertEquals(x, screen.getX(), 1e-3);
		assertEquals(y, screen.getY(), 1e-3);
	}
}
