// Stand-in for the map SDK's model-cross overlay (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

import com.autonavi.base.ae.gmap.gloverlay.AVectorCrossAttr;

/**
 * Stand-in for the map SDK's model-cross overlay (see com.amap.api.maps.AMap). The engine draws a
 * vector intersection from a data block; here a block is accepted (0) when there is one, and
 * nothing is drawn.
 */
public final class CrossOverlay {
  public void setAttribute(AVectorCrossAttr attribute) {
  }

  /** Returns 0 when the data is taken, -1 when there is none. */
  public int setData(byte[] data) {
    return data == null || data.length == 0 ? -1 : 0;
  }

  public void setVisible(boolean visible) {
  }

  public void remove() {
  }
}
