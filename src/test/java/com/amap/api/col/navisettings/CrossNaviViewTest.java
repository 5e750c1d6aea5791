/*
 * Robolectric tests that place a CrossNaviView in an activity, attach each overlay control, and
 * record every listener callback as a string in calls. The tests check the lock, overview and free
 * modes with the automatic relock, how cross images hide the compass and traffic bar, and the zoom
 * limits. setUp resumes and attaches the view, then runs the main looper, so "loaded" is already
 * recorded before any test starts.
 */
package com.amap.api.col.navisettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.navi.MyNaviViewListener;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.view.AbstractNaviView;
import com.amap.api.navi.view.DirectionView;
import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.TrafficProgressBar;
import com.amap.api.navi.view.ZoomButtonView;
import com.amap.api.navi.view.ZoomInIntersectionView;
import com.autonavi.base.ae.gmap.gloverlay.AVectorCrossAttr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrossNaviViewTest {
  /**
   * Callbacks in the order they arrived; takeCalls returns and clears them, so each assertion sees
   * only the events since the last one.
   */
  private final List<String> calls = new ArrayList<>();
  private CrossNaviView view;
  private AMap map;
  private DirectionView compass;
  private TrafficProgressBar trafficBar;
  private TrafficButtonView trafficButton;
  private ZoomButtonView zoomButtons;
  private OverviewButtonView overview;
  private ZoomInIntersectionView intersection;

  @Before
  public void setUp() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    view = new CrossNaviView(activity);
    map = view.getMap();
    view.setDirectionView(compass = new DirectionView(activity, null), true);
    view.setTrafficProgressBar(trafficBar = new TrafficProgressBar(activity, null), true);
    view.setTrafficButtonView(trafficButton = new TrafficButtonView(activity, null), true);
    view.setZoomButtonView(zoomButtons = new ZoomButtonView(activity, null), true);
    view.setOverviewButtonView(overview = new OverviewButtonView(activity, null), true);
    view.setZoomInIntersectionView(intersection = new ZoomInIntersectionView(activity, null), true);
    view.setNaviViewChangeListener(new AbstractNaviView.OnViewChangeListener() {
      public void showOrHideCrossImage(boolean shown) { calls.add("cross:" + shown); }
    });
    view.setAMapNaviViewListener(new MyNaviViewListener() {
      public void onCameraChange(CameraPosition position) { }
      public void onNaviMapMode(int naviMode) { calls.add("naviMode:" + naviMode); }
      public void onNaviViewLoaded() { calls.add("loaded"); }
      public void onLockMap(boolean isLock) { calls.add("lock:" + isLock); }
      public void onNaviViewShowMode(int showMode) { calls.add("show:" + showMode); }
      public void onScanViewButtonClick() { calls.add("overview"); }
    });
    view.onResume();
    activity.setContentView(view);
    // The main looper is paused under Robolectric, so posted work, including the loaded callback,
    // runs only when idled.
    idle(0);
  }

  /**
   * Advances the paused main-looper clock by millis and runs every task that is due; idle(0) runs
   * only tasks already due.
   */
  private void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  private List<String> takeCalls() {
    List<String> taken = new ArrayList<>(calls);
    calls.clear();
    return taken;
  }

  @Test
  public void lockOverviewAndFreeModesWithAutoRelock() {
    assertEquals(List.of("loaded"), takeCalls());
    // Loading applied the options' lock zoom and tilt to the locked camera.
    assertEquals(18, map.getCameraPosition().zoom, 0);
    assertEquals(35, map.getCameraPosition().tilt, 0);

    overview.performClick();
    assertEquals(List.of("lock:false", "show:2", "overview"), takeCalls());
    // In overview the render rate reads -1 and the traffic bar gives way to its button; after
    // relocking it reads 10.
    assertEquals(-1, map.getRenderFps());
    assertEquals(View.GONE, trafficBar.getVisibility());
    assertEquals(View.VISIBLE, trafficButton.getVisibility());
    // The options lock the car again after five seconds.
    idle(5000);
    assertEquals(List.of("lock:true", "show:1"), takeCalls());
    assertEquals(10, map.getRenderFps());
    assertEquals(View.VISIBLE, trafficBar.getVisibility());

    long now = SystemClock.uptimeMillis();
    // The touch goes to the first child; under Robolectric uptimeMillis is the paused clock, so
    // the event time matches the looper.
    view.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
    assertEquals(List.of("lock:false", "show:3"), takeCalls());
    view.setNaviMode(1);
    // Relocking is reported before the navi mode callback.
    assertEquals(List.of("lock:true", "show:1", "naviMode:1"), takeCalls());
  }

  @Test
  public void crossImagesHideTheCompassAndTrafficBar() {
    // A 4x4 bitmap is enough to count as a cross image.
    view.showCross(new AMapNaviCross(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    assertEquals(View.VISIBLE, intersection.getVisibility());
    assertEquals(View.GONE, compass.getVisibility());
    assertEquals(View.GONE, trafficBar.getVisibility());
    view.showModeCross(new AMapModelCross(new byte[] {1, 2, 3}));
    view.hideCross();
    // The model cross still shows, so nothing comes back yet.
    assertEquals(View.GONE, intersection.getVisibility());
    assertEquals(View.GONE, compass.getVisibility());
    view.hideModeCross();
    assertEquals(View.VISIBLE, compass.getVisibility());
    assertEquals(View.VISIBLE, trafficBar.getVisibility());
    // calls is read directly, not through takeCalls, so it still holds "loaded" from setUp;
    // cross:false comes only after both crosses are hidden.
    assertEquals(List.of("loaded", "cross:true", "cross:false"), calls);

    // A night map draws the model cross in its night style.
    map.setMapType(AMap.MAP_TYPE_NIGHT);
    view.checkDayAndNight();
    view.showModeCross(new AMapModelCross(new byte[] {1}));
    // crossAttr is private, so it is read by reflection.
    assertFalse(((AVectorCrossAttr) ReflectionHelpers.getField(view, "crossAttr")).dayMode);
    assertTrue(view.isCrossImageShown());
  }

  @Test
  public void zoomButtonsStopAtTheZoomLimits() {
    map.moveCamera(CameraUpdateFactory.zoomTo(20));
    // At zoom 20 zoom-in is disabled; one zoom-out click lowers it by one, to 19.
    assertFalse(zoomButtons.getZoomInBtn().isEnabled());
    zoomButtons.getZoomOutBtn().performClick();
    assertEquals(19, map.getCameraPosition().zoom, 0);
    assertTrue(zoomButtons.getZoomInBtn().isEnabled());
    map.moveCamera(CameraUpdateFactory.zoomTo(3));
    assertFalse(zoomButtons.getZoomOutBtn().isEnabled());
    map.moveCamera(CameraUpdateFactory.changeBearing(90));
    // A bearing of 90 turns the compass to 270, the opposite direction.
    assertEquals(270, compass.getRotation(), 0);
  }
}
