/*
 * Hosts a navigation map view that keeps its on-screen widgets in step with the map's show mode (1
 * locked, 2 overview, 3 free) and with the view options. Most widget setters take a primary or an
 * alternate instance and register this view, or small inner listeners, for clicks. Map callbacks
 * such as onCameraChange, onTouch and onMapLoaded then drive compass rotation, zoom-button
 * enablement, mode changes and the NaviOverlayManager. Intersection images and model-cross
 * overlays come in through showCross and showModeCross; their two visibility flags merge into
 * crossImageShown, which hides the compass and traffic bar. Most methods catch Throwable and
 * report it through ErrorReporter rather than propagating it.
 */
package com.amap.api.col.navisettings;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CrossOverlay;
import com.amap.api.maps.model.CrossOverlayOptions;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNaviViewListener;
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
import com.autonavi.amap.navicore.AMapNaviCoreManager;
import com.autonavi.base.ae.gmap.gloverlay.AVectorCrossAttr;

public final class CrossNaviView extends AbstractNaviView {

  private TextView speedView;
  /**
   * Primary intersection view. Its visibility is computed from the options and show mode in
   * updateIntersectionVisibility, unlike subIntersectionView, which showCross and hideCross toggle
   * directly.
   */
  private ZoomInIntersectionView intersectionView;
  private ZoomInIntersectionView subIntersectionView;
  // 模型缓存图覆盖物
  private CrossOverlay modelCrossOverlay;
  /**
   * updateTmcBarVisibility and onArrivedEnd show or hide only the primary bar; tmcBarAlt is only
   * stored.
   */
  TrafficProgressBar tmcBar;
  TrafficProgressBar tmcBarAlt;
  private DirectionView directionView;
  private DirectionView directionViewAlt;
  private TrafficButtonView trafficButtonView;
  private TrafficButtonView trafficButtonAlt;
  private ZoomButtonView zoomButtonView;
  private ZoomButtonView zoomButtonAlt;
  private OverviewButtonView overviewButtonView;
  private OverviewButtonView overviewButtonAlt;
  // 地图缩放级别
  private float lastZoom = 0f;
  // 模型缓存图状态
  private AMapModelCross modelCross;
  /**
   * Shared draw attributes for the model-cross overlay. init sets the colours and arrow widths,
   * layoutIntersectionView sets the area rectangle, and showModeCross sets the day flag before
   * each setAttribute.
   */
  private AVectorCrossAttr crossAttr;
  /**
   * Holds the uptimeMillis of the last throttled overlay update in locked mode. onTouch resets it
   * to 0, so the next finish always passes the 1000 ms check.
   */
  private long lastCameraTime = 0;
  /**
   * Holds the combined cross state (intersectionVisible || modelCrossVisible). It changes only
   * through updateCrossView, so listeners hear each transition once.
   */
  private boolean crossImageShown = false;
  // 放大路口是否显示
  private boolean intersectionShown = false;
  /**
   * Derived from the options, intersectionShown and the show mode. updateModelCrossVisibility
   * reads it when merging the two cross flags.
   */
  private boolean intersectionVisible = false;
  private boolean modelCrossVisible = false;
  private NaviOverlayManager overlayManager;

  private OnViewChangeListener viewChangeListener;

  public CrossNaviView(Context context) {
    super(context);
    init(context);
  }

  @Override
  public final void init(final Context context) {
    // Runs the base init before touching aMap and mContext, which are inherited from
    // AbstractNaviView.
    super.init(context);

    try {
      aMap.getUiSettings().setZoomControlsEnabled(false);
      aMap.setNaviLabelEnable(true, 10, 0);

      overlayManager = new NaviOverlayManager(mContext, this);
      // The rectangle starts empty; layoutIntersectionView later replaces it with the real drawing
      // area.
      crossAttr = new AVectorCrossAttr();
      crossAttr.stAreaRect = new Rect();
      crossAttr.stAreaColor = Color.argb(0xd9, 0x5f, 0x5f, 0x5f);
      crossAttr.stArrowBorderColor = Color.argb(0, 0x00, 0x32, 0x14);

      crossAttr.stArrowLineColor = Color.argb(0xff, 0xff, 0xfd, 0x41);

      crossAttr.fArrowBorderWidth = ViewUtils.dipToPx(mContext, 22);
      crossAttr.fArrowLineWidth = ViewUtils.dipToPx(mContext, 18);
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "init");
    }
  }

  public double getAnchorX() {
    return mAnchorX;
  }

  public double getAnchorY() {
    return mAnchorY;
  }

  public float getLockZoom() {
    return mLockZoom;
  }

  public void setLockZoom(float lockZoom) {
    // The cast truncates toward zero, so 16.7f is stored as 16, while getLockZoom returns it as a
    // float.
    mLockZoom = (int) lockZoom;
  }

  @Override
  public void setNaviMode(int naviMode) {
    // only modes 0 and 1 are supported
    if (naviMode != 1 && naviMode != 0) {
      return;
    }
    try {
      // 模式没发生变换
      if (naviMode == currentNaviMode) {
        return;
      }
      currentNaviMode = naviMode;
      // 同时切换为跟随模式
      updateMapShowMode(1);
      // Mode 1 switches the overlays to north-up and mode 0 to car-up, after the show mode has
      // been forced to locked.
      if (naviMode == 1) {
        overlayManager.switchToNorthUp();
      } else {
        overlayManager.switchToCarUp();
      }
      // Listeners are told only when the mode actually changes, and only after the overlays have
      // switched.
      for (AMapNaviViewListener listener : viewListenerList) {
        listener.onNaviMapMode(currentNaviMode);
      }
    } catch (Throwable e) {
      ErrorReporter.reportException(e, CLASS_NAME, "setNaviMode");
      e.printStackTrace();
    }
  }

  public void checkViewOptions() {
    try {
      // Visibility updates run before the default bitmaps are filled in. applyViewOptions runs
      // afterwards, so it sees both the defaults and any user bitmaps.
      updateIntersectionVisibility();
      updateModelCrossVisibility();

      updateCompassVisibility();

      updateTmcBarVisibility();

      updateTrafficButtonVisibility();
      updateDriveWayVisibility();
      updateDayNightMode();

      changeLockCamera();

      if ((mAMapNaviViewOptions.getEndMarker() == null)) {
        // default end point icon
        mAMapNaviViewOptions.setEndPointBitmap(BitmapFactory.decodeResource(ResourceUtils.getResources(mContext),
            R.drawable.amap_navi_default_end));
      }
      if ((mAMapNaviViewOptions.getCarBitmap() == null)) {
        // default car icon
        mAMapNaviViewOptions.setCarBitmap(BitmapFactory.decodeResource(ResourceUtils.getResources(mContext),
            R.drawable.amap_navi_default_car));
      }
      overlayManager.applyViewOptions();
      // With auto-lock on and the map not locked, message 0 is queued after getLockMapDelayed()
      // unless one is already pending, so repeated option checks don't push the deadline back.
      // With auto-lock off, any pending message is dropped.
      if (mAMapNaviViewOptions.isAutoLockCar() && currentShowMode != 1) {
        if (!mEventHandler.hasMessages(0)) {
          mEventHandler.sendEmptyMessageDelayed(0, mAMapNaviViewOptions.getLockMapDelayed());
        }
      } else if (!mAMapNaviViewOptions.isAutoLockCar()) {
        if (mEventHandler.hasMessages(0)) {
          mEventHandler.removeMessages(0);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "checkViewOptions");
    }
  }

  @Override
  public void onDestroy() {

    try {
      // The model overlay belongs to this view and is removed here. super.onDestroy still runs if
      // this cleanup throws, because the catch swallows the error.
      if (modelCrossOverlay != null) {
        modelCrossOverlay.remove();
        modelCrossOverlay = null;
      }
      overlayManager.destroy();
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "onDestroy");
    }
    super.onDestroy();
  }

  public void onMapLoaded() {
    try {
      // Options are applied and overlays refreshed before the manager is marked loaded and before
      // listeners hear onNaviViewLoaded.
      checkViewOptions();
      overlayManager.refreshOverlays();
      overlayManager.setMapLoaded(true);
      if (mAMapNavi != null) {
        mAMapNavi.refreshNaviInfo();
      }
      for (AMapNaviViewListener listener : viewListenerList) {
        listener.onNaviViewLoaded();
      }
      if (onMapLoadedListener != null) {
        onMapLoadedListener.onMapLoaded();
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "onMapLoaded");
    }
  }

  final public void changeLockCamera() {
    try {
      // Zoom is adopted from the options only when automatic zoom change is off; tilt is adopted
      // regardless. In both cases the stored value changes, but the camera moves only in locked
      // mode.
      if (mAMapNaviViewOptions.getZoom() != mLockZoom && !mAMapNaviViewOptions.isAutoChangeZoom()) {
        mLockZoom = mAMapNaviViewOptions.getZoom();
        if (1 == currentShowMode) {
          aMap.moveCamera(CameraUpdateFactory.zoomTo(mLockZoom));
        }
      }
      if (mAMapNaviViewOptions.getTilt() != mLockTilt) {
        mLockTilt = mAMapNaviViewOptions.getTilt();
        if (1 == currentShowMode) {
          aMap.moveCamera(CameraUpdateFactory.changeTilt(mLockTilt));
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "changeCamera");
    }
  }

  public void onCameraChange(final CameraPosition position) {
    try {
      // Exact float comparison: any change, however small, forwards the new zoom to the overlay
      // manager.
      if (position.zoom != lastZoom) {
        lastZoom = position.zoom;
        overlayManager.onZoomChanged(position.zoom);
      }
      // 旋转地图上小箭头
      if (directionViewAlt != null) {
        // Counter-rotates both compass views: a bearing of 90 gives a rotation of 270, and a
        // bearing of 0 gives 360.
        directionViewAlt.setRotate(360 - position.bearing);
      }
      if (directionView != null) {
        directionView.setRotate(360 - position.bearing);
      }
      // disable zoom-in at the highest level and zoom-out at the lowest level
      if (zoomButtonAlt != null) {
        // Exact float comparison: only a zoom of exactly 20 disables zoom-in, and only exactly 3
        // disables zoom-out. At those ends the other button keeps its previous state, and any
        // other zoom re-enables both.
        if (position.zoom == 20) {
          zoomButtonAlt.getZoomInBtn().setEnabled(false);
        } else if (position.zoom == 3) {
          zoomButtonAlt.getZoomOutBtn().setEnabled(false);
        } else {
          zoomButtonAlt.getZoomInBtn().setEnabled(true);
          zoomButtonAlt.getZoomOutBtn().setEnabled(true);
        }
      }
      if (zoomButtonView != null) {
        if (position.zoom == 20) {
          zoomButtonView.getZoomInBtn().setEnabled(false);
        } else if (position.zoom == 3) {
          zoomButtonView.getZoomOutBtn().setEnabled(false);
        } else {
          zoomButtonView.getZoomInBtn().setEnabled(true);
          zoomButtonView.getZoomOutBtn().setEnabled(true);
        }
      }
      // Only listeners that implement MyNaviViewListener receive the raw camera changes.
      for (AMapNaviViewListener listener : viewListenerList) {
        if (listener instanceof MyNaviViewListener) {
          ((MyNaviViewListener) listener).onCameraChange(position);
        }
      }
      if (onCameraChangeListener != null) {
        onCameraChangeListener.onCameraChange(position);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "onCameraChange");
    }

  }

  public void onCameraChangeFinish(CameraPosition position) {
    try {
      if (currentShowMode == 1) {
        // In locked mode the overlay update is throttled to at most once per 1000 ms. Other modes
        // update on every finish.
        long time = SystemClock.uptimeMillis();
        // Example: with lastCameraTime 4500, a finish at 5000 gives 500, which is not over 1000,
        // so it is skipped. A finish at 5600 gives 1100, so the overlays update.
        if (time - lastCameraTime > 1000) {
          if (overlayManager != null) {
            overlayManager.onCameraChangeFinished();
          }
          // The clock is read again rather than reusing time, so the stamp also covers the
          // duration of the overlay update.
          lastCameraTime = SystemClock.uptimeMillis();
        }
      } else {
        if (overlayManager != null) {
          overlayManager.onCameraChangeFinished();
        }
      }
      // The outside listener hears every finish, whether or not the overlay update was throttled.
      if (onCameraChangeListener != null) {
        onCameraChangeListener.onCameraChangeFinish(position);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "onCameraChangeFinish");
    }
  }

  private void updateIntersectionVisibility() {
    if (intersectionView != null) {
      // Shown only when the layout and real-cross display are enabled, showCross has supplied an
      // image, and the map is locked.
      intersectionVisible = mAMapNaviViewOptions.isLayoutVisible()
              && mAMapNaviViewOptions.isRealCrossDisplayShow()
              && intersectionShown && currentShowMode == 1;
      intersectionView.setVisibility(intersectionVisible ? View.VISIBLE : View.GONE);
      // Merges with the last stored modelCrossVisible, so a visible model cross keeps
      // crossImageShown true while the intersection hides.
      updateCrossView(intersectionVisible || modelCrossVisible);
    }

  }

  private void updateModelCrossVisibility() {
    // Nothing happens until showModeCross has created the overlay, so modelCrossVisible stays
    // false until then.
    if (modelCrossOverlay != null) {
      modelCrossVisible = mAMapNaviViewOptions.isLayoutVisible()
              && mAMapNaviViewOptions.isModelCrossDisplayShow()
              && modelCross != null && currentShowMode == 1;
      modelCrossOverlay.setVisible(modelCrossVisible);
      updateCrossView(intersectionVisible || modelCrossVisible);
    }

  }

  final void showCross(AMapNaviCross aMapNaviCross) {
    try {
      if (subIntersectionView != null) {
        // The secondary view is shown at once on every call; only the primary view waits on the
        // options and mode.
        subIntersectionView.setIntersectionBitMap(aMapNaviCross);
        subIntersectionView.setVisibility(VISIBLE);
      }
      if (intersectionView != null) {
        intersectionView.setIntersectionBitMap(aMapNaviCross);
      }

      intersectionShown = true;

      updateIntersectionVisibility();
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "showCross");
    }
  }

  final void hideCross() {
    try {
      if (subIntersectionView != null) {
        // Only the secondary view is hidden directly. Clearing intersectionShown makes the
        // following update hide the primary one.
        subIntersectionView.setVisibility(GONE);
      }

      intersectionShown = false;
      updateIntersectionVisibility();
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "hideCross");
    }
  }

  final void showModeCross(AMapModelCross aMapModelCross) {
    try {
      // ignored while the view is not resumed
      if (!isResume) {
        return;
      }
      // dayMode is copied on every call, so a day/night switch since the last call reaches the
      // overlay through setAttribute.
      crossAttr.dayMode = isDayMode;
      if (modelCrossOverlay == null) {
        // The overlay is created on the first model cross and reused afterwards until onDestroy
        // removes it.
        modelCrossOverlay = aMap.addCrossOverlay(new CrossOverlayOptions()
                .setAttribute(crossAttr)
                .setRes(BitmapFactory.decodeResource(ResourceUtils.getResources(mContext),
                        R.drawable.amap_navi_model_cross)));
      }
      if (modelCrossOverlay != null) {
        modelCrossOverlay.setAttribute(crossAttr);
        int rt = modelCrossOverlay.setData(aMapModelCross.getPicBuf1());
        // A nonzero result from setData leaves modelCross and the visibility unchanged, so the
        // previous cross state stays in place.
        if (rt == 0) {
          modelCross = aMapModelCross;
          updateModelCrossVisibility();
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "showModeCross");
    }

  }

  final void hideModeCross() {
    try {
      // Clearing the stored cross makes updateModelCrossVisibility compute false; the overlay
      // itself is kept for reuse.
      modelCross = null;
      updateModelCrossVisibility();
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "hideModeCross");
    }

  }

  public void onTouch(MotionEvent event) {
    try {
      ViewUtils.handleMapTouch(mActivity, aMap, event);
      // Any touch switches to free mode (3). Through updateMapShowMode, this also restarts the
      // auto-lock delay when auto-lock is enabled.
      updateMapShowMode(3);
      if (onMapTouchListener != null) {
        onMapTouchListener.onTouch(event);
      }
      // Resetting the throttle stamp lets the first locked-mode camera finish after this touch
      // update the overlays immediately.
      lastCameraTime = 0;
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "onTouch");
    }
  }

  @Override
  public void updateMapShowMode(int showMode) {
    // 1: locked, 2: overview, 3: free
    if (1 != showMode
            && 2 != showMode && 3 != showMode) {
      return;
    }
    boolean isLock = (1 == showMode);

    // This runs before the unchanged-mode check. Every non-locked request, including repeated
    // touches already in free mode, restarts the auto-lock countdown.
    if (!isLock && mAMapNaviViewOptions.isAutoLockCar()) {
      mEventHandler.removeMessages(0);
      mEventHandler.sendEmptyMessageDelayed(0, mAMapNaviViewOptions.getLockMapDelayed());
    }
    if (currentShowMode == showMode) {
      return;
    }
    // 到达终点时不通知
    if (!isArrivedEnd) {
      // onLockMap fires only when entering or leaving mode 1; switching between modes 2 and 3
      // sends nothing.
      if (currentShowMode == 1 || isLock) {
        for (AMapNaviViewListener listener : viewListenerList) {
          listener.onLockMap(isLock);
        }
      }
    }
    currentShowMode = showMode;
    // Locked mode sets a render rate of 10 fps; the other modes pass -1.
    aMap.setRenderFps(isLock ? 10 : -1);

    overlayManager.setLocked(isLock);
    if (2 == currentShowMode) {
      overlayManager.showOverview();
    }

    // After the mode changes, every widget whose visibility depends on it is recomputed, and the
    // lock camera is checked again.
    updateIntersectionVisibility();
    updateModelCrossVisibility();
    updateTmcBarVisibility();
    updateTrafficButtonVisibility();
    updateDriveWayVisibility();
    changeLockCamera();
    for (AMapNaviViewListener listener : viewListenerList) {
      listener.onNaviViewShowMode(showMode);
    }
  }

  public void onClick(View v) {
    try {
      // Only the primary direction view has this view as its click listener, so the alternate one
      // never reaches this branch.
      if (directionView == v) {
        onDirectionViewClick();
      } else if (overviewButtonView == v || overviewButtonAlt == v) {
        onOverviewButtonClick();
      } else if (trafficButtonView == v || trafficButtonAlt == v) {
        // Toggles from the map's current traffic state rather than from a stored flag.
        setTrafficLine(!aMap.isTrafficEnabled());
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "onClick");
    }
  }

  @Override
  public boolean onLongClick(View v) {
    if (overviewButtonView == v || overviewButtonAlt == v) {
      // Returning true consumes the long press, so no click follows it.
      ViewUtils.overviewLongClicked = true;
      return true;
    }
    return false;
  }

  private void onDirectionViewClick() {
    try {
      // Resets the bearing to 0, then calls enterUnlock from the base class.
      aMap.animateCamera(CameraUpdateFactory.changeBearing(0));
      enterUnlock();
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "directionViewClickEvent");
    }
  }

  private void onOverviewButtonClick() {
    try {
      // Toggles between overview and locked. From free mode (3), a click goes to overview.
      if (2 == currentShowMode) {
        updateMapShowMode(1);
      } else {
        updateMapShowMode(2);
      }
      for (AMapNaviViewListener listener : viewListenerList) {
        listener.onScanViewButtonClick();
      }
    } catch (Throwable e) {
      ErrorReporter.reportException(e, CLASS_NAME, "doOverViewClientEvent");
      e.printStackTrace();
    }
  }

  @Override
  public void setTrafficLine(boolean open) {
    try {
      // Both traffic buttons mirror the new state after the base class has applied it.
      super.setTrafficLine(open);
      if (trafficButtonView != null) {
        trafficButtonView.setIsTrafficOpen(open);
      }
      if (trafficButtonAlt != null) {
        trafficButtonAlt.setIsTrafficOpen(open);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setTrafficLine");
    }
  }

  @Override
  public void setNaviViewChangeListener(OnViewChangeListener naviViewChangeListener) {
    // This listener receives the showOrHideCrossImage calls made by updateCrossView.
    viewChangeListener = naviViewChangeListener;
  }

  @Override
  public void onArrivedEnd() {
    super.onArrivedEnd();
    try {
      overlayManager.refreshOverlays();
      // After arrival, the speed reads "0" and only the primary traffic bar and buttons are
      // hidden.
      setSpeed("0");
      if (tmcBar != null) {
        tmcBar.setVisibility(GONE);
      }
      if (trafficButtonView != null) {
        trafficButtonView.setVisibility(GONE);
      }
      if (overviewButtonView != null) {
        overviewButtonView.setVisibility(GONE);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "onArrivedEnd");
    }

  }

  public boolean isCrossImageShown() {
    return crossImageShown;
  }

  @Override
  public void setCustomizedLockCenter(double x, double y) {
    try {
      // Anchors are fractions of the view size. In a 1080×1920 view, x 0.5 and y 0.7 put the lock
      // point at pixel (540, 1344), using the size at call time.
      mAnchorX = (float) x;
      mAnchorY = (float) y;
      aMap.setPointToCenter((int) (getWidth() * mAnchorX), (int) (getHeight()
              * mAnchorY));
      overlayManager.updateLockCenter();
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setCustomizedLockCenter");
    }

  }

  @Override
  public void setTrafficProgressBar(TrafficProgressBar trafficBar, boolean isPrimary) {
    try {
      if (isPrimary) {
        tmcBar = trafficBar;
      } else {
        tmcBarAlt = trafficBar;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setTrafficProgressBar");
    }
  }

  private void updateCrossView(boolean isShown) {
    try {
      // Returns early when the combined state is unchanged, so dependent widgets and the listener
      // are touched only on transitions.
      if (crossImageShown == isShown) {
        return;
      }

      crossImageShown = isShown;
      // Both the compass and the traffic bar hide while a cross image is shown.
      updateCompassVisibility();
      updateTmcBarVisibility();
      if (viewChangeListener != null) {
        viewChangeListener.showOrHideCrossImage(crossImageShown);
      }

    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "checkCrossView");
    }
  }

  private void updateTmcBarVisibility() {
    try {
      if (tmcBar == null) {
        return;
      }
      // All five conditions must hold: layout visible, traffic bar enabled, engine type 0, locked
      // mode, and no cross image.
      if (mAMapNaviViewOptions.isLayoutVisible()
              && mAMapNaviViewOptions.isTrafficBarEnabled()
              && mAMapNavi.getEngineType() == 0
              && currentShowMode == 1 && !crossImageShown) {
        tmcBar.setVisibility(View.VISIBLE);
      } else {
        tmcBar.setVisibility(View.GONE);
      }
    } catch (Throwable e) {
      ErrorReporter.reportException(e, CLASS_NAME, "updateTMCBarVisibility");
    }
  }

  private void updateTrafficButtonVisibility() {
    if (trafficButtonView != null) {
      // The traffic button shows only outside locked mode, and only when the traffic layer option
      // is on.
      trafficButtonView.setVisibility(
              mAMapNaviViewOptions.isTrafficLayerEnabled()
                      && 1 != currentShowMode ? View.VISIBLE : View.GONE);
    }
  }

  private void updateCompassVisibility() {
    if (directionView != null) {
      // The compass depends on its option and on the cross state, but not on the show mode.
      directionView.setVisibility(mAMapNaviViewOptions.isCompassEnabled()
              && !crossImageShown ? View.VISIBLE : View.GONE);
    }
  }

  public boolean onMarkerClick(final Marker marker) {

    try {
      if (overlayManager != null) {
        overlayManager.handleMarkerClick(marker);
      }
      if (onMarkerClickListener != null) {
        onMarkerClickListener.onMarkerClick(marker);
      }
    } catch (Throwable e) {
      ErrorReporter.reportException(e, CLASS_NAME, "onMarkerClick");
    }
    // Returns true whether or not a handler ran or threw.
    return true;
  }

  public void onPolylineClick(final Polyline line) {

    try {
      if (overlayManager != null) {
        overlayManager.handlePolylineClick(line);
      }
      if (onPolylineClickListener != null) {
        onPolylineClickListener.onPolylineClick(line);
      }
    } catch (Throwable e) {
      ErrorReporter.reportException(e, CLASS_NAME, "onPolylineClick");
    }
  }

  @Override
  public void setTrafficButtonView(TrafficButtonView trafficButtonView, boolean isPrimary) {
    if (trafficButtonView == null) {
      return;
    }
    try {
      // Registers this view, so onClick can match the button by identity.
      trafficButtonView.setOnClickListener(this);
      if (isPrimary) {
        this.trafficButtonView = trafficButtonView;
      } else {
        this.trafficButtonAlt = trafficButtonView;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setTrafficButtonView");
    }
  }

  @Override
  public void setZoomButtonView(ZoomButtonView zoomButtonView, boolean isPrimary) {
    if (zoomButtonView == null) {
      return;
    }
    try {
      // Zoom buttons get their own listeners that call the base zoomIn and zoomOut, so these
      // clicks don't go through onClick.
      zoomButtonView.getZoomInBtn().setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          zoomIn();
        }
      });
      zoomButtonView.getZoomOutBtn().setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          zoomOut();
        }
      });
      if (isPrimary) {
        this.zoomButtonView = zoomButtonView;
      } else {
        this.zoomButtonAlt = zoomButtonView;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setZoomButtonView");
    }
  }

  @Override
  public void setOverviewButtonView(OverviewButtonView overviewButtonView, boolean isPrimary) {
    if(overviewButtonView == null)return;
    try {
      overviewButtonView.setOnClickListener(this);
      // The long press is wired through a helper with the event handler; onLongClick then sets the
      // shared overviewLongClicked flag.
      ViewUtils.bindOverviewLongClick(mEventHandler, overviewButtonView, this);
      if (isPrimary) {
        this.overviewButtonView = overviewButtonView;
      } else {
        this.overviewButtonAlt = overviewButtonView;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setOverviewButtonView");
    }

  }

  @Override
  public void setDirectionView(DirectionView directionView, boolean isPrimary) {
    if (directionView == null) {
      return;
    }
    try {
      // Only the primary direction view is clickable; the alternate is kept only to be rotated in
      // onCameraChange.
      if (isPrimary) {
        this.directionView = directionView;
        this.directionView.setOnClickListener(this);
      } else {
        directionViewAlt = directionView;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setDirectionView");
    }

  }

  @Override
  public void setZoomInIntersectionView(ZoomInIntersectionView zoomInIntersectionView, boolean isPrimary) {
    if (zoomInIntersectionView == null) {
      return;
    }
    try {
      if (isPrimary) {
        this.intersectionView = zoomInIntersectionView;
      } else {
        subIntersectionView = zoomInIntersectionView;
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setZoomInIntersectionView");
    }
  }

  @Override
  public void setCarOverlayVisible(boolean visible) {
    try {
      if (overlayManager != null) {
        overlayManager.setCarOverlayVisible(visible);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setCarOverlayVisible");
    }
  }

  @Override
  public void setTrafficLightsVisible(boolean visible) {
    try {
      if (overlayManager != null) {
        overlayManager.setTrafficLightsVisible(visible);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setTrafficLightsVisible");
    }
  }

  @Override
  public void showArrowOnRoute(boolean visible) {
    try {
      if (overlayManager != null) {
        overlayManager.showArrowOnRoute(visible);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "showArrowOnRoute");
    }
  }

  @Override
  public void setRouteMarkerVisible(boolean startPointVisible,
                                    boolean endPointVisible, boolean wayPointVisible, boolean passPointVisible, boolean groupVisible) {
    try {
      if (overlayManager != null) {
        overlayManager.setRouteMarkerVisible(startPointVisible, endPointVisible,
                wayPointVisible, passPointVisible, groupVisible);
      }
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "setRouteMarkerVisible");
    }
  }

  @Override
  public void checkDayAndNight() {
    super.checkDayAndNight();
    try {
      // Map type 4 counts as night. When the day flag already matches, the overlay manager is not
      // updated again.
      boolean isNightMap = aMap.getMapType() == 4;

      if (isDayMode == !isNightMap) {
        return;
      }
      isDayMode = !isNightMap;
      overlayManager.updateDayNight(!isNightMap);
    } catch (Throwable e) {
      e.printStackTrace();
      ErrorReporter.reportException(e, CLASS_NAME, "checkDayAndNight");
    }
  }

  @Override
  public void setNaviSpeedView(TextView speedView) {
    this.speedView = speedView;
  }

  @Override
  public void setSpeed(String speed) {
    if (speedView != null) {
      speedView.setText(speed);
    }
  }

  @Override
  public void setSpeedViewVisibility(int visibility) {
    if (speedView != null) {
      speedView.setVisibility(visibility);
    }
  }

  @Override
  public void layoutIntersectionView(boolean landscape, int width, int height) {
    // Requires a primary intersection view registered through setZoomInIntersectionView. In
    // portrait, a height of 1920 gives a view 768 px high; landscape takes half the width minus 10
    // dp.
    if (mAMapNaviViewOptions.isRealCrossDisplayShow()) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) intersectionView.getLayoutParams();
      if (landscape) {
        params.width = width / 2 - ViewUtils.dipToPx(mContext, 10);
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.topMargin = ViewUtils.dipToPx(mContext, 84);
        params.bottomMargin = ViewUtils.dipToPx(mContext, 10);
      } else {
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) (height * 0.4);
        params.topMargin = ViewUtils.dipToPx(mContext, 50);
      }
      intersectionView.setLayoutParams(params);
    }

    if (mAMapNaviViewOptions.isModelCrossDisplayShow()) {
      if (landscape) {
        Rect landscapeCross = mAMapNaviViewOptions.getLandscapeCross();
        if (landscapeCross != null) {
          crossAttr.stAreaRect = landscapeCross;
        } else {
          // offHeight is how much taller the passed height is than this view; subtracting it keeps
          // the bottom edge inside the view. Example: height 1080 with getHeight() 1000 gives 80,
          // so bottom = 1080 - 10 dp - 80.
          int offHeight = height - getHeight();
          crossAttr.stAreaRect = new Rect(ViewUtils.dipToPx(mContext, 10),
                  ViewUtils.dipToPx(mContext, 84), (int) (width * 0.50), height
                  - ViewUtils.dipToPx(mContext, 10) - offHeight);
        }
      } else {
        Rect verticalCross = mAMapNaviViewOptions.getVerticalCross();
        if (verticalCross != null) {
          crossAttr.stAreaRect = verticalCross;
        } else {
          // The portrait default matches the intersection view's area: 10 dp side margins, top at
          // 50 dp, and bottom at 40% of the height plus 50 dp. A height of 1920 gives a bottom of
          // 768 + 50 dp.
          crossAttr.stAreaRect = new Rect(ViewUtils.dipToPx(mContext, 10),
                  ViewUtils.dipToPx(mContext, 50), width
                  - ViewUtils.dipToPx(mContext, 10), (int) (height * 0.4)
                  + ViewUtils.dipToPx(mContext, 50));
        }
      }

      // The core receives the rectangle's pixel width and height; for example, left 30 and right
      // 1050 give a width of 1020.
      AMapNaviCoreManager.setCrossImageSize(
              crossAttr.stAreaRect.right - crossAttr.stAreaRect.left,
              crossAttr.stAreaRect.bottom - crossAttr.stAreaRect.top);

      // Re-sending the current cross applies the new area through setAttribute, though
      // showModeCross still returns early while the view is not resumed.
      if (modelCross != null) {
        showModeCross(modelCross);
      }
    }
  }

  @Override
  public void setMapViewPadding(Rect padding, int bottom, int zoomPosition) {
    overlayManager.setMapViewPadding(padding);
    // In overview mode the overview is refitted after the padding change. It is posted to the
    // handler, so it runs after the current call returns.
    if (2 == currentShowMode) {
      mEventHandler.post(new Runnable() {
        @Override
        public void run() {
          overlayManager.showOverview();
        }
      });
    }
  }
}
