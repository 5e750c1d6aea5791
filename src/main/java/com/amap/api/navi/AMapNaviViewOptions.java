/*
 * Options for the navigation map view, held with their defaults. Only the end-point and car
 * bitmaps have setters. Every other field stays at its initial value, and getters return it
 * unchanged.
 */
package com.amap.api.navi;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** Options of the navigation map view. */
public class AMapNaviViewOptions {
  private Bitmap endPointBitmap;
  private Bitmap carBitmap;
  private boolean autoLockCar = true;
  /**
   * A long, unlike the int options around it.
   */
  private long lockMapDelayed = 5000;
  private int zoom = 18;
  private boolean autoChangeZoom = false;
  private int tilt = 35;
  private boolean layoutVisible = true;
  private boolean realCrossDisplayShow = true;
  private boolean modelCrossDisplayShow = true;
  private boolean trafficBarEnabled = true;
  private boolean trafficLayerEnabled = true;
  private boolean compassEnabled = true;
  /**
   * Neither cross rectangle is assigned here, so both getters return null.
   */
  private Rect landscapeCross;
  private Rect verticalCross;

  /**
   * Returns the bitmap stored by setEndPointBitmap, which is null until that is called.
   */
  public Bitmap getEndMarker() {
    return endPointBitmap;
  }

  public void setEndPointBitmap(Bitmap bitmap) {
    endPointBitmap = bitmap;
  }

  public Bitmap getCarBitmap() {
    return carBitmap;
  }

  public void setCarBitmap(Bitmap bitmap) {
    carBitmap = bitmap;
  }

  public boolean isAutoLockCar() {
    return autoLockCar;
  }

  public long getLockMapDelayed() {
    return lockMapDelayed;
  }

  public int getZoom() {
    return zoom;
  }

  public boolean isAutoChangeZoom() {
    return autoChangeZoom;
  }

  public int getTilt() {
    return tilt;
  }

  public boolean isLayoutVisible() {
    return layoutVisible;
  }

  public boolean isRealCrossDisplayShow() {
    return realCrossDisplayShow;
  }

  public boolean isModelCrossDisplayShow() {
    return modelCrossDisplayShow;
  }

  public boolean isTrafficBarEnabled() {
    return trafficBarEnabled;
  }

  public boolean isTrafficLayerEnabled() {
    return trafficLayerEnabled;
  }

  public boolean isCompassEnabled() {
    return compassEnabled;
  }

  public Rect getLandscapeCross() {
    return landscapeCross;
  }

  public Rect getVerticalCross() {
    return verticalCross;
  }
}
