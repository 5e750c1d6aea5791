package com.amap.api.navi.view.nightmode;

/** A view that repaints itself for day or night. */
public interface NightMode {
  int DAY_BACKGROUND = 0xFFF5F5F5;
  int NIGHT_BACKGROUND = 0xFF2A2A2E;
  int DAY_TEXT = 0xFF333333;
  int NIGHT_TEXT = 0xFFD0D0D0;

  void processNightMode(boolean isNight);
}
