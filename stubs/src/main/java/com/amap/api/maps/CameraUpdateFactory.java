// Stand-in for the map SDK's camera update factory (com.amap.api.maps), which cannot be had here.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Stand-in for the map SDK's camera change factory (see {@link AMap}). */
public final class CameraUpdateFactory {
  private CameraUpdateFactory() {
  }

  public static CameraUpdate newCameraPosition(CameraPosition position) {
    return new CameraUpdate(position, null, null, null);
  }

  public static CameraUpdate zoomTo(float zoom) {
    return new CameraUpdate(null, zoom, null, null);
  }

  public static CameraUpdate changeTilt(float tilt) {
    return new CameraUpdate(null, null, tilt, null);
  }

  public static CameraUpdate changeBearing(float bearing) {
    return new CameraUpdate(null, null, null, bearing);
  }
}
