// Stand-in for the map SDK's marker options (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

/** Stand-in for the map SDK's marker options (see com.amap.api.maps.AMap). */
public final class MarkerOptions {
  LatLng position;
  boolean flat;

  public MarkerOptions icon(BitmapDescriptor icon) {
    return this;
  }

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions setFlat(boolean flat) {
    this.flat = flat;
    return this;
  }

  public MarkerOptions anchor(float u, float v) {
    return this;
  }
}
