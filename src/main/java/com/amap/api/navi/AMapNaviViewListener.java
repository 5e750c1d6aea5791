package com.amap.api.navi;

/** Tells the host about the navigation map view. */
public interface AMapNaviViewListener {
  /** 0 car up, 1 north up. */
  void onNaviMapMode(int naviMode);

  void onNaviViewLoaded();

  void onLockMap(boolean isLock);

  /** 1 locked, 2 overview, 3 free. */
  void onNaviViewShowMode(int showMode);

  void onScanViewButtonClick();
}
