// Stand-in for the map SDK's model-cross overlay (com.amap.api.maps.model), which cannot be had here.
package com.amap.api.maps.model;

import com.autonavi.base.ae.gmap.gloverlay.AVectorCrossAttr;

/**
 * Stand-in for the map SDK's model-cross overlay (see com.amap.api.maps.AMap). The engine draws a
 * vector intersection from a data block; here a block is accepted (0) when there is one, and the
 * attribute, data and visibility are kept.
 */
public final class CrossOverlay {
  private AVectorCrossAttr attribute;
  private byte[] data;
  private boolean visible = true;
  private boolean removed;

  public CrossOverlay(CrossOverlayOptions options) {
    attribute = options.attribute;
  }

  public void setAttribute(AVectorCrossAttr attribute) {
    this.attribute = attribute;
  }

  public AVectorCrossAttr getAttribute() {
    return attribute;
  }

  /** Returns 0 when the data is taken, -1 when there is none. */
  public int setData(byte[] data) {
    if (data == null || data.length == 0) {
      return -1;
    }
    this.data = data;
    return 0;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isVisible() {
    return visible && !removed && data != null;
  }

  public void remove() {
    removed = true;
  }
}
