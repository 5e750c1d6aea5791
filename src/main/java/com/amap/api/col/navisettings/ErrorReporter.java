package com.amap.api.col.navisettings;

import com.amap.api.mapcore.util.ErrorLogger;

/** Logs a failure caught in the navigation views, with the class and method it came from (as ErrorLogger does). */
public final class ErrorReporter {
  private ErrorReporter() {
  }

  public static void reportException(Throwable t, String className, String method) {
    ErrorLogger.logException(t, className, method);
  }
}
