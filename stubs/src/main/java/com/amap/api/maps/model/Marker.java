// Stand-in for the map SDK's marker (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

/**
 * Stand-in for the map SDK's marker (see com.amap.api.maps.AMap). It keeps the position, angle,
 * visibility and flatness last set; nothing is drawn, so pixel pins and drawing order are not kept.
 */
public final class Marker {
  private LatLng position;
  private float rotateAngle;
  private boolean visible = true;
  private boolean flat;
  private boolean removed;

  public Marker(MarkerOptions options) {
    position = options.position;
    flat = options.flat;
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
  }

  public LatLng getPosition() {
    return position;
  }

  public void setToTop() {
  }

  public void setRotateAngle(float angle) {
    rotateAngle = angle;
  }

  public float getRotateAngle() {
    return rotateAngle;
  }

  public void setPositionByPixels(int x, int y) {
  }

  public void setFlat(boolean flat) {
    this.flat = flat;
  }

  public boolean isFlat() {
    return flat;
  }
}
