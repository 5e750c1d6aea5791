/*
 * Base map view for navigation. init builds a full-size MapView, registers this view for the map's
 * load, camera and touch callbacks, and fetches the shared AMapNavi; subclasses implement the
 * show-mode, navigation-mode and widget wiring. Message 0 on the main-looper handler brings back
 * locked mode (1), and onDestroy drops pending messages and every listener. mapView and aMap stay
 * null until init runs, so every method that touches the map needs init first.
 */
package com.amap.api.navi.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the navigation map view: holds the map view and its map, the view options, the show and
 * navigation modes, the host's listeners, and the handler whose message 0 locks the map again.
 * Subclasses call {@link #init(Context)} from their constructor.
 */
public abstract class AbstractNaviView extends FrameLayout implements View.OnClickListener,
    View.OnLongClickListener, AMap.OnMapLoadedListener, AMap.OnCameraChangeListener, AMap.OnMapTouchListener {

  /**
   * Told when the enlarged intersection image is shown or hidden.
   */
  public interface OnViewChangeListener {
    void showOrHideCrossImage(boolean shown);
  }

  protected String CLASS_NAME = getClass().getSimpleName();
  protected Context mContext;
  protected Activity mActivity;
  protected MapView mapView;
  protected AMap aMap;
  protected AMapNavi mAMapNavi;
  protected AMapNaviViewOptions mAMapNaviViewOptions = new AMapNaviViewOptions();
  /**
   * Listeners are appended, never replaced, so adding the same one twice gets it called twice;
   * onDestroy clears the list.
   */
  protected final List<AMapNaviViewListener> viewListenerList = new ArrayList<>();
  /** Fractions of the view size where the car is drawn in locked mode. */
  protected float mAnchorX = 0.5f;
  /**
   * The defaults put the car at the horizontal middle and two thirds of the way down the view.
   */
  protected float mAnchorY = 0.6667f;
  protected float mLockZoom;
  protected int mLockTilt;
  /** 0 car up, 1 north up. */
  protected int currentNaviMode = 0;
  /** 1 locked, 2 overview, 3 free. */
  protected int currentShowMode = 1;
  /**
   * True between onResume and onPause; it starts false.
   */
  protected boolean isResume;
  protected boolean isDayMode = true;
  protected boolean isArrivedEnd;
  protected AMap.OnMapLoadedListener onMapLoadedListener;
  protected AMap.OnCameraChangeListener onCameraChangeListener;
  protected AMap.OnMapTouchListener onMapTouchListener;
  protected AMap.OnMarkerClickListener onMarkerClickListener;
  protected AMap.OnPolylineClickListener onPolylineClickListener;
  /**
   * Bound to the main looper, so the relock always runs on the UI thread, whichever thread sends
   * message 0.
   */
  protected final Handler mEventHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      // Other message codes are ignored.
      if (msg.what == 0) {
        updateMapShowMode(1);
      }
    }
  };

  public AbstractNaviView(Context context) {
    super(context);
  }

  public void init(Context context) {
    mContext = context;
    // A context that is not an Activity leaves mActivity null.
    mActivity = context instanceof Activity ? (Activity) context : null;
    mAMapNavi = AMapNavi.getInstance(context);
    mapView = new MapView(context);
    // Added first, so views added later are drawn above the map.
    addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    aMap = mapView.getMap();
    // The callbacks arrive at this view; the listener fields above are separate and are not set
    // here.
    aMap.setOnMapLoadedListener(this);
    aMap.setOnCameraChangeListener(this);
    aMap.setOnMapTouchListener(this);
  }

  public AMap getMap() {
    return aMap;
  }

  public void setAMapNaviViewListener(AMapNaviViewListener listener) {
    viewListenerList.add(listener);
  }

  public void onResume() {
    isResume = true;
  }

  public void onPause() {
    isResume = false;
  }

  public void onDestroy() {
    // Drops a pending message 0 so that no relock runs after destroy.
    mEventHandler.removeCallbacksAndMessages(null);
    viewListenerList.clear();
  }

  public void setTrafficLine(boolean open) {
    aMap.setTrafficEnabled(open);
  }

  /**
   * Only set here; nothing in this class resets it.
   */
  public void onArrivedEnd() {
    isArrivedEnd = true;
  }

  /** The map type is the host's choice; subclasses follow it. */
  public void checkDayAndNight() {
  }

  protected void updateDayNightMode() {
    // The base checkDayAndNight does nothing, so this has an effect only when a subclass overrides
    // it.
    checkDayAndNight();
  }

  /** This view has no lane (drive way) widget of its own. */
  protected void updateDriveWayVisibility() {
  }

  protected void zoomIn() {
    // Zoom is capped at 20, so 19.5 animates to 20; zoomOut floors at 3, so 3.4 goes to 3.
    aMap.animateCamera(CameraUpdateFactory.zoomTo(Math.min(20, aMap.getCameraPosition().zoom + 1)));
  }

  protected void zoomOut() {
    aMap.animateCamera(CameraUpdateFactory.zoomTo(Math.max(3, aMap.getCameraPosition().zoom - 1)));
  }

  protected void enterUnlock() {
    // Switches to free mode (3); sending message 0 to mEventHandler returns to locked mode.
    updateMapShowMode(3);
  }

  /**
   * Takes the currentNaviMode values: 0 car up, 1 north up.
   */
  public abstract void setNaviMode(int naviMode);

  /**
   * Takes the currentShowMode values: 1 locked, 2 overview, 3 free.
   */
  public abstract void updateMapShowMode(int showMode);

  public abstract void setNaviViewChangeListener(OnViewChangeListener listener);

  public abstract void setCustomizedLockCenter(double x, double y);

  public abstract void setTrafficProgressBar(TrafficProgressBar bar, boolean isPrimary);

  public abstract void setTrafficButtonView(TrafficButtonView view, boolean isPrimary);

  public abstract void setZoomButtonView(ZoomButtonView view, boolean isPrimary);

  public abstract void setOverviewButtonView(OverviewButtonView view, boolean isPrimary);

  public abstract void setDirectionView(DirectionView view, boolean isPrimary);

  public abstract void setZoomInIntersectionView(ZoomInIntersectionView view, boolean isPrimary);

  public abstract void setCarOverlayVisible(boolean visible);

  public abstract void setTrafficLightsVisible(boolean visible);

  public abstract void showArrowOnRoute(boolean visible);

  public abstract void setRouteMarkerVisible(boolean startPointVisible, boolean endPointVisible,
      boolean wayPointVisible, boolean passPointVisible, boolean groupVisible);

  public abstract void setNaviSpeedView(TextView speedView);

  public abstract void setSpeed(String speed);

  public abstract void setSpeedViewVisibility(int visibility);

  public abstract void layoutIntersectionView(boolean landscape, int width, int height);

  public abstract void setMapViewPadding(Rect padding, int bottom, int zoomPosition);
}
