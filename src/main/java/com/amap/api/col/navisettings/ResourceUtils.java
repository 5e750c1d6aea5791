package com.amap.api.col.navisettings;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Resources and layouts of the navigation settings views, taken from the host's context. */
public final class ResourceUtils {
  /** The host's theme for the settings popup: 0 (default), R.style.ThemeSoftTwilight or R.style.ThemeSoftNight. */
  public static int themeId = 0;

  private ResourceUtils() {
  }

  public static Resources getResources(Context context) {
    return context.getResources();
  }

  public static View inflate(Context context, int layoutId, ViewGroup root) {
    return LayoutInflater.from(context).inflate(layoutId, root);
  }
}
