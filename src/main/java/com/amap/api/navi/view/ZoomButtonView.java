/*
 * Stacks a "+" button above a "-" button in a vertical layout and exposes both. They carry no
 * click listeners of their own, so the user of this view attaches the zoom handling.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** Zoom-in and zoom-out buttons, one above the other. */
public class ZoomButtonView extends LinearLayout {
  private final Button zoomInBtn;
  private final Button zoomOutBtn;

  public ZoomButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    zoomInBtn = new Button(context);
    zoomInBtn.setText("+");
    zoomOutBtn = new Button(context);
    zoomOutBtn.setText("-");
    // The order of the addView calls sets the stacking, zoom in on top.
    addView(zoomInBtn);
    addView(zoomOutBtn);
  }

  public View getZoomInBtn() {
    return zoomInBtn;
  }

  public View getZoomOutBtn() {
    return zoomOutBtn;
  }
}
