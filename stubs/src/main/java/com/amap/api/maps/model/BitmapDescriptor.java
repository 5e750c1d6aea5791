// Stand-in for the map SDK's marker image (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

/** Stand-in for the map SDK's marker image (see com.amap.api.maps.AMap): nothing is drawn, so it holds nothing. */
public final class BitmapDescriptor {
  BitmapDescriptor() {
  }
}
