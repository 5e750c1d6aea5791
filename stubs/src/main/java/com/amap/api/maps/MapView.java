// Stand-in for the map SDK's map view (com.amap.api.maps.MapView), whose native renderer cannot be had here.
package com.amap.api.maps;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the map SDK's map view (see {@link AMap}): an empty view that owns one map, reports
 * it loaded once the view is attached, and hands its touches to the map.
 */
public class MapView extends View {
  private final AMap map = new AMap();

  public MapView(Context context) {
    super(context);
  }

  public AMap getMap() {
    return map;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    post(new Runnable() {
      @Override
      public void run() {
        map.loaded();
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    map.touched(event);
    return true;
  }
}
