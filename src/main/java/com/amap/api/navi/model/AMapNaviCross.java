/*
 * Wraps one bitmap that is set in the constructor and never replaced; it may be null.
 */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

/** An enlarged-intersection image. */
public class AMapNaviCross {
  private final Bitmap bitmap;

  public AMapNaviCross(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
