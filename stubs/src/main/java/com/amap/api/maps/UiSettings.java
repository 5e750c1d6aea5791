// Stand-in for the map SDK's UI settings (com.amap.api.maps), which cannot be had here.
package com.amap.api.maps;

/** Stand-in for the map SDK's UI settings (see {@link AMap}): keeps the switches, draws no controls. */
public class UiSettings {
  private boolean zoomControlsEnabled = true;

  public void setZoomControlsEnabled(boolean enabled) {
    zoomControlsEnabled = enabled;
  }

  public boolean isZoomControlsEnabled() {
    return zoomControlsEnabled;
  }
}
