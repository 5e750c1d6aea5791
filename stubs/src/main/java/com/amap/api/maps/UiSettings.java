// Stand-in for the map SDK's UI settings (com.amap.api.maps), which cannot be had here.
package com.amap.api.maps;

/** Stand-in for the map SDK's UI settings (see {@link AMap}): draws no controls, so there are none to switch. */
public class UiSettings {
  public void setZoomControlsEnabled(boolean enabled) {
  }
}
