// Stand-in for the map SDK's map controller (com.amap.api.maps.AMap), whose native renderer cannot be had here.
package com.amap.api.maps;

import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CrossOverlay;
import com.amap.api.maps.model.CrossOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

/**
 * Stand-in for the map SDK's map controller, whose native renderer is not available here. It draws
 * nothing; it keeps the state the navigation views read back (camera, overlays, map type, traffic
 * layer, render settings) and tells its listeners about loading, camera moves and touches.
 */
public class AMap {
  /** Map type 4 is the night map. */
  public static final int MAP_TYPE_NORMAL = 1;
  public static final int MAP_TYPE_NIGHT = 4;

  public interface OnMapLoadedListener {
    void onMapLoaded();
  }

  public interface OnCameraChangeListener {
    void onCameraChange(CameraPosition position);

    void onCameraChangeFinish(CameraPosition position);
  }

  public interface OnMapTouchListener {
    void onTouch(MotionEvent event);
  }

  public interface OnMarkerClickListener {
    boolean onMarkerClick(Marker marker);
  }

  public interface OnPolylineClickListener {
    void onPolylineClick(Polyline polyline);
  }

  private CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10, 0, 0);
  private final UiSettings uiSettings = new UiSettings();
  private int mapType = MAP_TYPE_NORMAL;
  private boolean trafficEnabled;
  private int renderFps = -1;
  private OnMapLoadedListener loadedListener;
  private OnCameraChangeListener cameraListener;
  private OnMapTouchListener touchListener;

  public Marker addMarker(MarkerOptions options) {
    return new Marker(options);
  }

  public Polyline addPolyline(PolylineOptions options) {
    return new Polyline(options);
  }

  public CrossOverlay addCrossOverlay(CrossOverlayOptions options) {
    return new CrossOverlay();
  }

  public CameraPosition getCameraPosition() {
    return camera;
  }

  public void moveCamera(CameraUpdate update) {
    camera = update.applyTo(camera);
    if (cameraListener != null) {
      cameraListener.onCameraChange(camera);
      cameraListener.onCameraChangeFinish(camera);
    }
  }

  /** Nothing is drawn, so an animated move lands at once. */
  public void animateCamera(CameraUpdate update) {
    moveCamera(update);
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public void setNaviLabelEnable(boolean enable, int labelCount, int labelType) {
  }

  public void setRenderFps(int fps) {
    renderFps = fps;
  }

  public int getRenderFps() {
    return renderFps;
  }

  public boolean isTrafficEnabled() {
    return trafficEnabled;
  }

  public void setTrafficEnabled(boolean enabled) {
    trafficEnabled = enabled;
  }

  /** The screen point the camera target is drawn at; without a renderer there is nothing to move. */
  public void setPointToCenter(int x, int y) {
  }

  public int getMapType() {
    return mapType;
  }

  public void setMapType(int type) {
    mapType = type;
  }

  public void setOnMapLoadedListener(OnMapLoadedListener listener) {
    loadedListener = listener;
  }

  public void setOnCameraChangeListener(OnCameraChangeListener listener) {
    cameraListener = listener;
  }

  public void setOnMapTouchListener(OnMapTouchListener listener) {
    touchListener = listener;
  }

  void loaded() {
    if (loadedListener != null) {
      loadedListener.onMapLoaded();
    }
  }

  void touched(MotionEvent event) {
    if (touchListener != null) {
      touchListener.onTouch(event);
    }
  }
}
