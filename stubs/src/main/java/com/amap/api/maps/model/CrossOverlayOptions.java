// Stand-in for the map SDK's model-cross overlay options (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

import com.autonavi.base.ae.gmap.gloverlay.AVectorCrossAttr;

/** Stand-in for the map SDK's model-cross overlay options (see com.amap.api.maps.AMap). */
public final class CrossOverlayOptions {
  public CrossOverlayOptions setAttribute(AVectorCrossAttr attribute) {
    return this;
  }

  public CrossOverlayOptions setRes(Bitmap res) {
    return this;
  }
}
