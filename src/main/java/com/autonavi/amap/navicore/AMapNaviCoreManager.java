package com.autonavi.amap.navicore;

/**
 * Navigation core settings: the size the core makes its model cross images at. This program has no
 * navigation core that makes them; the images come ready made (AMapNaviCross), so the size is not kept.
 */
public class AMapNaviCoreManager {
  public static void setCrossImageSize(int width, int height) {
  }
}
