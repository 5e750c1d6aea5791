package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Button that switches between the route overview and the locked car view. */
public class OverviewButtonView extends Button {
  public OverviewButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("全览");
  }
}
