// Stand-in for the map SDK's marker (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's marker (see com.amap.api.maps.AMap). It keeps what was last set;
 * a marker pinned to screen pixels keeps its last geographic position too.
 */
public final class Marker {
  private static int topZ;
  private LatLng position;
  private float rotateAngle;
  private boolean visible = true;
  private boolean flat;
  private boolean removed;
  private int z;
  private int pixelX = -1;
  private int pixelY = -1;
  private final BitmapDescriptor icon;

  public Marker(MarkerOptions options) {
    position = options.position;
    flat = options.flat;
    icon = options.icon;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible && !removed;
  }

  public void remove() {
    removed = true;
  }

  public void destroy() {
    remove();
  }

  public void setPosition(LatLng position) {
    this.position = position;
    pixelX = pixelY = -1;
  }

  public LatLng getPosition() {
    return position;
  }

  /** Drawn above every marker that came before. */
  public void setToTop() {
    z = ++topZ;
  }

  public void setRotateAngle(float angle) {
    rotateAngle = angle;
  }

  public float getRotateAngle() {
    return rotateAngle;
  }

  public void setPositionByPixels(int x, int y) {
    pixelX = x;
    pixelY = y;
  }

  public void setFlat(boolean flat) {
    this.flat = flat;
  }

  public boolean isFlat() {
    return flat;
  }
}
