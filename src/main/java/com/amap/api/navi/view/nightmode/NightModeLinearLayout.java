package com.amap.api.navi.view.nightmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A row or panel whose background follows day and night. */
public class NightModeLinearLayout extends LinearLayout implements NightMode {
  public NightModeLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void processNightMode(boolean isNight) {
    setBackgroundColor(isNight ? NIGHT_BACKGROUND : DAY_BACKGROUND);
  }
}
