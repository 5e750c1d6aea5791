package com.amap.api.col.navisettings;

import android.content.Context;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

/**
 * Keeps the navigation view's map in step with its modes: north up or car up, locked or overview,
 * the car and end icons from the view options, and what the host switched on or off. Nothing here
 * feeds a car position or a route, so the car overlay (com.amap.api.navi.view.NaviCarOverlay) is
 * drawn by whoever has one.
 */
class NaviOverlayManager {
  private final CrossNaviView view;
  private final AMap aMap;
  private BitmapDescriptor carIcon;
  private BitmapDescriptor endIcon;
  private boolean mapLoaded;
  private boolean locked = true;
  private boolean northUp;
  private boolean carVisible = true;
  private boolean trafficLightsVisible = true;
  private boolean arrowOnRoute = true;
  private boolean dayMode = true;
  private final boolean[] routeMarkersVisible = {true, true, true, true, true};
  private final Rect padding = new Rect();
  private float zoom;

  NaviOverlayManager(Context context, CrossNaviView view) {
    this.view = view;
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
    carIcon = null;
    endIcon = null;
  }

  void applyViewOptions() {
    carIcon = BitmapDescriptorFactory.fromBitmap(view.getViewOptions().getCarBitmap());
    endIcon = BitmapDescriptorFactory.fromBitmap(view.getViewOptions().getEndMarker());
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
    this.zoom = zoom;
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
    carVisible = visible;
  }

  void setTrafficLightsVisible(boolean visible) {
    trafficLightsVisible = visible;
  }

  void showArrowOnRoute(boolean visible) {
    arrowOnRoute = visible;
  }

  void setRouteMarkerVisible(boolean start, boolean end, boolean way, boolean pass, boolean group) {
    routeMarkersVisible[0] = start;
    routeMarkersVisible[1] = end;
    routeMarkersVisible[2] = way;
    routeMarkersVisible[3] = pass;
    routeMarkersVisible[4] = group;
  }

  void updateDayNight(boolean isDay) {
    dayMode = isDay;
  }

  void setMapViewPadding(Rect padding) {
    this.padding.set(padding);
  }
}
