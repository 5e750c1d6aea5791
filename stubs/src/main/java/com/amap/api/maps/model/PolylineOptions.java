// Stand-in for the map SDK's polyline options (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the map SDK's polyline options (see com.amap.api.maps.AMap). */
public final class PolylineOptions {
  final List<LatLng> points = new ArrayList<>();

  public PolylineOptions add(LatLng point) {
    points.add(point);
    return this;
  }

  public PolylineOptions color(int color) {
    return this;
  }

  public PolylineOptions width(float width) {
    return this;
  }
}
