package com.amap.api.col.navisettings;

import android.util.Log;

/** Debug log of the navigation views. */
public final class LogHelper {
  private LogHelper() {
  }

  public static void log(String tag, String msg) {
    Log.d(tag, msg);
  }
}
