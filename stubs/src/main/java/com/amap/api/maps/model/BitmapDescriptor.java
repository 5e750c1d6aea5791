// Stand-in for the map SDK's marker image (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** Stand-in for the map SDK's marker image (see com.amap.api.maps.AMap): holds the bitmap. */
public final class BitmapDescriptor {
  private final Bitmap bitmap;

  BitmapDescriptor(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
