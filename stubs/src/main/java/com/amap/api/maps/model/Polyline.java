// Stand-in for the map SDK's polyline (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the map SDK's polyline (see com.amap.api.maps.AMap): keeps its points until removed. */
public final class Polyline {
  private final List<LatLng> points;
  private boolean removed;

  public Polyline(PolylineOptions options) {
    points = new ArrayList<>(options.points);
  }

  public void remove() {
    removed = true;
  }

  public boolean isVisible() {
    return !removed;
  }

  public void setPoints(List<LatLng> points) {
    this.points.clear();
    this.points.addAll(points);
  }

  public List<LatLng> getPoints() {
    return new ArrayList<>(points);
  }
}
