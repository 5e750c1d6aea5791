package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** Compass button: an "N" turned against the map's bearing. */
public class DirectionView extends TextView {
  public DirectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("N");
    setGravity(Gravity.CENTER);
  }

  public void setRotate(float degrees) {
    setRotation(degrees);
  }
}
