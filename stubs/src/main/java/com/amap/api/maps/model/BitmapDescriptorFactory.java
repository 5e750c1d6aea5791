// Stand-in for the map SDK's marker image factory (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** Stand-in for the map SDK's marker image factory (see com.amap.api.maps.AMap). */
public final class BitmapDescriptorFactory {
  private BitmapDescriptorFactory() {
  }

  /** No bitmap gives no image. */
  public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
    return bitmap == null ? null : new BitmapDescriptor();
  }
}
