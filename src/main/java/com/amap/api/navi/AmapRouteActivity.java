package com.amap.api.navi;

import android.app.Activity;

/** The route page; its mute switch overrides the stored broadcast mode. */
public class AmapRouteActivity extends Activity {
  public static boolean isMuteMode = false;
}
