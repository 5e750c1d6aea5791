package com.amap.api.navi.b;

import android.content.res.Resources;

/**
 * Resources of the navigation views. The overlays ask without a Context, so this reads the
 * running application's resources; outside an application only the system ones are left.
 */
public class b {
  public static Resources a() {
    try {
      Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
      if (app != null) {
        return ((android.content.Context) app).getResources();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return Resources.getSystem();
  }
}
