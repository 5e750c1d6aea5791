// Stand-in for the map engine's vector-cross attributes (com.autonavi.base.ae.gmap.gloverlay), which cannot be had here.
package com.autonavi.base.ae.gmap.gloverlay;

import android.graphics.Rect;

/**
 * Stand-in for the map engine's vector cross (model intersection) drawing attributes that the
 * navigation view hands to the cross overlay (com.amap.api.maps.model.CrossOverlay): screen area,
 * colours, arrow widths and the day or night style.
 */
public class AVectorCrossAttr {
  public Rect stAreaRect;
  public int stAreaColor;
  public int stArrowBorderColor;
  public int stArrowLineColor;
  public int fArrowBorderWidth;
  public int fArrowLineWidth;
  public boolean dayMode;
}
