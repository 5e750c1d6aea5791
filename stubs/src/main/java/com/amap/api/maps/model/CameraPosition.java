// Stand-in for the map SDK's CameraPosition value type (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

/** Stand-in for the map SDK's camera position (see com.amap.api.maps.AMap): a value. */
public final class CameraPosition {
  public final LatLng target;
  public final float zoom;
  public final float tilt;
  public final float bearing;

  public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }
}
