// Stand-in for the map SDK's camera update (com.amap.api.maps), which cannot be had here.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** Stand-in for the map SDK's camera change (see {@link AMap}): a whole position or one changed value. */
public final class CameraUpdate {
  private final CameraPosition position;
  private final Float zoom;
  private final Float tilt;
  private final Float bearing;

  CameraUpdate(CameraPosition position, Float zoom, Float tilt, Float bearing) {
    this.position = position;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }

  CameraPosition applyTo(CameraPosition from) {
    if (position != null) {
      return position;
    }
    return new CameraPosition(from.target, zoom != null ? zoom : from.zoom,
        tilt != null ? tilt : from.tilt, bearing != null ? bearing : from.bearing);
  }
}
