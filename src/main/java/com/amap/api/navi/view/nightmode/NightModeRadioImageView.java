/*
 * Shows one image choice whose height follows its measured width at a settable ratio, drawn faded
 * while unselected, with its background taken from the NightMode day or night colour.
 */
package com.amap.api.navi.view.nightmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** One image choice of a group: kept at a width:height ratio, marked while selected. */
public class NightModeRadioImageView extends ImageView implements NightMode {
  private int ratioWidth = 16;
  private int ratioHeight = 9;

  public NightModeRadioImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setScale(int width, int height) {
    ratioWidth = width;
    ratioHeight = height;
    requestLayout();
  }

  public void setSelect(boolean select) {
    setSelected(select);
    // Unselected images draw at alpha 96 of 255, roughly 38% opaque.
    setImageAlpha(select ? 255 : 96);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = getMeasuredWidth();
    // Integer math: a 320 px width at 16:9 gives 180; setScale needs a nonzero width.
    setMeasuredDimension(width, width * ratioHeight / ratioWidth);
  }

  @Override
  public void processNightMode(boolean isNight) {
    setBackgroundColor(isNight ? NIGHT_BACKGROUND : DAY_BACKGROUND);
  }
}
