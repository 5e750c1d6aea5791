package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Bar of the traffic along the rest of the route. */
public class TrafficProgressBar extends ProgressBar {
  public TrafficProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs, android.R.attr.progressBarStyleHorizontal);
  }
}
