package com.amap.api.navi.view.nightmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** A check box whose text colour follows day and night. */
public class NightModeCheckBox extends CheckBox implements NightMode {
  public NightModeCheckBox(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void processNightMode(boolean isNight) {
    setTextColor(isNight ? NIGHT_TEXT : DAY_TEXT);
  }
}
