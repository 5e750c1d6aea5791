package com.amap.api.col.navisettings;

import android.content.Context;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

/**
 * Keeps the navigation view's map in step with its modes: north up or car up, locked or overview.
 * Nothing gives this view a car position, a route or route markers, so there is nothing for the
 * car overlay (com.amap.api.navi.view.NaviCarOverlay) to show here, and the switches for those
 * overlays have nothing to act on.
 */
class NaviOverlayManager {
  private final AMap aMap;
  private boolean mapLoaded;
  private boolean locked = true;
  private boolean northUp;

  NaviOverlayManager(Context context, CrossNaviView view) {
    this.aMap = view.getMap();
  }

  void switchToNorthUp() {
    northUp = true;
    refreshOverlays();
  }

  void switchToCarUp() {
    northUp = false;
  }

  void destroy() {
  }

  void applyViewOptions() {
  }

  /** North up in locked mode keeps the bearing at 0. */
  void refreshOverlays() {
    if (locked && northUp && aMap.getCameraPosition().bearing != 0) {
      aMap.moveCamera(CameraUpdateFactory.changeBearing(0));
    }
  }

  void setMapLoaded(boolean loaded) {
    mapLoaded = loaded;
  }

  void onZoomChanged(float zoom) {
  }

  void onCameraChangeFinished() {
    if (mapLoaded) {
      refreshOverlays();
    }
  }

  void setLocked(boolean locked) {
    this.locked = locked;
  }

  /** The overview is the map flat and north up. */
  void showOverview() {
    CameraPosition camera = aMap.getCameraPosition();
    aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(camera.target, camera.zoom, 0, 0)));
  }

  /** The lock center is the map's screen center point, which the view sets itself. */
  void updateLockCenter() {
  }

  /** No marker or line of this manager takes clicks. */
  void handleMarkerClick(Marker marker) {
  }

  void handlePolylineClick(Polyline line) {
  }

  void setCarOverlayVisible(boolean visible) {
  }

  void setTrafficLightsVisible(boolean visible) {
  }

  void showArrowOnRoute(boolean visible) {
  }

  void setRouteMarkerVisible(boolean start, boolean end, boolean way, boolean pass, boolean group) {
  }

  void updateDayNight(boolean isDay) {
  }

  void setMapViewPadding(Rect padding) {
  }
}
