/*
 * Loads and downloads buildings through IMIndoorMapFragment and IMDataManager against a local
 * IndoorDataServer, whose served folder a test can change to force cache or failure paths. setUp
 * writes two buildings, starts the server, points the HTTP proxy properties at it and stores the
 * key in the meta-data. It also sets a fresh cache folder and hosts the fragment with a recording
 * map-event listener. Listener calls become "method:arg" strings in events, and await idles the
 * main looper until one exact string appears. Floor switches take effect only when the renderer
 * applies them, so drawFrame does that step on the test thread.
 */
package com.amap.api.im.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.im.data.IMDataManager;
import com.amap.api.im.data2.BaseUrlBuilder;
import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.listener.IMMapLoadListener;
import com.amap.im.demo.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/**
 * Loading and downloading buildings, the floor list and floor switching, against the building-data
 * server stand-in reached through the HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorMapLoadingTest {

	/**
	 * The floors are listed in the order 2, -1, 1, so the shown F2, F1, B1 rows check that the
	 * list is sorted by floor number, highest first.
	 */
	private static final String MALL = "building|B001|3|1|商场|Mall\n" + "floor|2|F2|二层\n" + "floor|-1|B1|地下一层\n"
			+ "floor|1|F1|一层\n" + "feature|S1|1|050100|Cafe|0,0;20,0;20,10;0,10\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Copy-on-write, so await can test membership while callbacks append.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private File served;
	private IndoorDataServer server;
	private IMIndoorMapFragment fragment;

	@Before
	public void setUp() throws Exception {
		served = tmp.newFolder("served");
		serve("B001", MALL);
		// A second building, with one floor, for the multi-building download.
		serve("B002", "building|B002|1|0|车站|Station\nfloor|0|G|地面\n");
		Context app = RuntimeEnvironment.getApplication();
		server = new IndoorDataServer(served).addKey("key-1", "", app.getPackageName()).start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Key-1 is the key the server accepts; the failure test swaps it for null and for an
		// unknown key.
		setKey("key-1");
		IMDataManager.getInstance().setDataPath(tmp.newFolder("cache").getPath());
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new IMIndoorMapFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Records onFloorChange and the other map events into the same list as the load listeners.
		fragment.setMapEventListener(record(IMMapEventListener.class));
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void loadMapDownloadsTheBuildingAndListsItsFloors() {
		// loadMap returns true once the load has been started; success comes later through the
		// listener.
		assertTrue(fragment.loadMap("B001", record(IMMapLoadListener.class)));
		await("onMapLoadSuccess");

		assertEquals(Arrays.asList("F2", "F1", "B1"), floorRows());
		assertEquals("B001", fragment.getCurrentBuildingId());
		// With no floor given, the building opens on floor 1.
		assertEquals(1, fragment.getCurrentFloorNo());
		assertEquals(Arrays.asList("B001"), IMDataManager.getInstance().getDownloadedDataBuildingIdList());
		assertEquals(3, IMDataManager.getInstance().getBuildingInfo("B001").getFloorCount());
		assertTrue(fragment.getPlottingScaleNumber() > 0);
	}

	@Test
	public void floorRowArrowAndCallSwitchTheFloor() throws Exception {
		fragment.loadMap("B001", record(IMMapLoadListener.class));
		await("onMapLoadSuccess");

		// Clicking a row only requests the switch; the floor changes once drawFrame applies it.
		floorRow("B1").performClick();
		drawFrame();
		assertTrue(events.contains("onFloorChange:-1"));
		assertEquals(-1, fragment.getCurrentFloorNo());

		// From B1 (-1) the up arrow goes to F1 (1), the next floor in the list, since the building
		// has no floor 0.
		fragment.getView().findViewById(R.id.indoor_floor_up).performClick();
		drawFrame();
		assertEquals(1, fragment.getCurrentFloorNo());

		fragment.switchFloorByFloorNo(2);
		drawFrame();
		assertTrue(events.contains("onFloorChange:2"));
		assertEquals(2, fragment.getCurrentFloorNo());
	}

	@Test
	public void secondLoadMapComesFromTheCache() throws Exception {
		fragment.loadMap("B001", record(IMMapLoadListener.class));
		await("onMapLoadSuccess");
		// Deleting the served file leaves the cache as the only place the second load can read
		// from.
		new File(served, "B001.imb").delete();
		events.clear();

		// This load asks for floor 2 and still returns true without the server's copy.
		assertTrue(fragment.loadMap("B001", 2, record(IMMapLoadListener.class)));
		await("onMapLoadSuccess");
		assertEquals(2, fragment.getCurrentFloorNo());
		assertEquals(3, floorRows().size());
		// The update the load starts fails, as the server no longer has the building; the map stays.
		IMDataManager.getInstance().downloadBuildingData(fragment.getActivity(), "B001", record(IMDataDownloadListener.class));
		await("onDownloadFailure:B001:SERVICE_NO_RESPONSE");
		assertEquals("B001", fragment.getCurrentBuildingId());
	}

	@Test
	public void unknownBuildingAndMissingKeyFail() throws Exception {
		// B404 has no served file, so the server has nothing to answer with.
		fragment.loadMap("B404", record(IMMapLoadListener.class));
		await("onMapLoadFailure:SERVICE_NO_RESPONSE");

		setKey(null);
		IMDataManager.getInstance().downloadBuildingData(fragment.getActivity(), "B001", record(IMDataDownloadListener.class));
		await("onDownloadFailure:B001:LBS_KEY_ERROR");
		// Cleared so that the second LBS_KEY_ERROR has to be a new event, not the one from the
		// null key.
		events.clear();
		setKey("key-unknown");
		IMDataManager.getInstance().downloadBuildingData(fragment.getActivity(), "B001", record(IMDataDownloadListener.class));
		await("onDownloadFailure:B001:LBS_KEY_ERROR");
		// Downloads that failed leave no building in the downloaded list.
		assertTrue(IMDataManager.getInstance().getDownloadedDataBuildingIdList().isEmpty());
	}

	@Test
	public void downloadSeveralBuildingsThenClearTheCache() throws Exception {
		IMDataManager manager = IMDataManager.getInstance();
		manager.downloadMultiBuildingData(fragment.getActivity(), Arrays.asList("B001", "B002"), record(IMDataDownloadListener.class));
		// A second request for a building that is still downloading is answered too.
		manager.downloadBuildingData(fragment.getActivity(), "B001", record(IMDataDownloadListener.class));
		await("onDownloadSuccess:B002");
		await("onDownloadSuccess:B001");
		// Exactly two successes for B001: one to the multi-building listener and one to the
		// listener of the repeated request.
		assertEquals(2, events.stream().filter("onDownloadSuccess:B001"::equals).count());
		// Progress arguments are fractions, and 1.0 marks the whole of B002 received.
		assertTrue(events.contains("onDownloadProgress:B002:1.0"));
		// The list holds both buildings in id order, whatever order the downloads finished in.
		assertEquals(Arrays.asList("B001", "B002"), manager.getDownloadedDataBuildingIdList());

		manager.clearData("B001");
		assertEquals(Arrays.asList("B002"), manager.getDownloadedDataBuildingIdList());
		// clearData removes one building from the list, and clearAllData removes every one.
		manager.clearAllData();
		assertTrue(manager.getDownloadedDataBuildingIdList().isEmpty());
	}

	@Test
	public void versionsComeFromTheResourcesAndAssets() {
		assertEquals("2.2.5", fragment.getVersion());
		assertEquals("engine 2.2.5", fragment.getSubVersion());
	}

	private void serve(String id, String data) throws Exception {
		Files.write(new File(served, id + ".imb").toPath(), data.getBytes(StandardCharsets.UTF_8));
	}

	private static void setKey(String key) {
		Context app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString(BaseUrlBuilder.KEY_META_DATA, key);
		// A fresh bundle replaces the old one, so a null key leaves no usable key at all.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
	}

	/** A listener that writes each call as "method:arg:arg" into events. */
	private <T> T record(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			StringBuilder sb = new StringBuilder(method.getName());
			for (Object arg : args == null ? new Object[0] : args) {
				sb.append(':').append(arg);
			}
			events.add(sb.toString());
			// Listener methods that return boolean get false, because a null for a primitive
			// return would make the proxy call throw.
			return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
		}));
	}

	private void await(String event) {
		long end = System.currentTimeMillis() + 10000;
		// Needs an exact match, so the status and the building id are part of what is awaited.
		while (!events.contains(event)) {
			assertTrue("no " + event + " in " + events, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** What the GL thread does for the next frame: apply the requested floor switch. */
	private void drawFrame() throws Exception {
		// The map view is the first child of the fragment's root view.
		View mapView = ((ViewGroup) fragment.getView()).getChildAt(0);
		// renderer is a private field of IMIndoorGLMapView, so it is read by reflection.
		Field renderer = IMIndoorGLMapView.class.getDeclaredField("renderer");
		renderer.setAccessible(true);
		((MapRenderer) renderer.get(mapView)).applyFloorSwitch();
		// The switch happens on the test thread, and idling then delivers the floor-change
		// callbacks posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewGroup floorContainer() {
		return (ViewGroup) fragment.getView().findViewById(R.id.indoor_floor_list_container);
	}

	private List<String> floorRows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < floorContainer().getChildCount(); i++) {
			// Row text is read from each row's indoor_floor_nano view, in display order.
			rows.add(((TextView) floorContainer().getChildAt(i).findViewById(R.id.indoor_floor_nano)).getText().toString());
		}
		return rows;
	}

	private View floorRow(String name) {
		// A name that is not listed gives index -1, and getChildAt then returns null.
		return floorContainer().getChildAt(floorRows().indexOf(name));
	}
}
