package com.amap.api.col.navisettings;

import android.util.Log;

/** Logs a failure caught in the navigation views, with the class and method it came from. */
public final class ErrorReporter {
  private ErrorReporter() {
  }

  public static void reportException(Throwable t, String className, String method) {
    Log.e("NaviView", className + "." + method, t);
  }
}
