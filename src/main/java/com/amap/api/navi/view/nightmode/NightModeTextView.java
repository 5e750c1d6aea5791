package com.amap.api.navi.view.nightmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A label whose text colour follows day and night. */
public class NightModeTextView extends TextView implements NightMode {
  public NightModeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void processNightMode(boolean isNight) {
    setTextColor(isNight ? NIGHT_TEXT : DAY_TEXT);
  }
}
