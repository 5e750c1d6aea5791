package com.amap.api.navi.view.nightmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A radio button whose text colour follows day and night. */
public class NightModeRadioButton extends RadioButton implements NightMode {
  public NightModeRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void processNightMode(boolean isNight) {
    setTextColor(isNight ? NIGHT_TEXT : DAY_TEXT);
  }
}
