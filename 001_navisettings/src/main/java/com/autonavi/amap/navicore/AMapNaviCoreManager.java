package com.autonavi.amap.navicore;

/** Navigation core settings: the size the model cross images are made at. */
public class AMapNaviCoreManager {
  private static int crossImageWidth;
  private static int crossImageHeight;

  public static void setCrossImageSize(int width, int height) {
    crossImageWidth = width;
    crossImageHeight = height;
  }

  public static int getCrossImageWidth() {
    return crossImageWidth;
  }

  public static int getCrossImageHeight() {
    return crossImageHeight;
  }
}
