package com.amap.api.navi;

/** The kind of travel a navigation page is for. */
public enum AmapNaviType {
  DRIVER, MOTORCYCLE
}
