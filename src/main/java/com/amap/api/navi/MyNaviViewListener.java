package com.amap.api.navi;

import com.amap.api.maps.model.CameraPosition;

/** A view listener that also hears the camera moves. */
public interface MyNaviViewListener extends AMapNaviViewListener {
  void onCameraChange(CameraPosition position);
}
