package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Traffic layer switch; shown selected while the layer is on. */
public class TrafficButtonView extends Button {
  public TrafficButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("路况");
  }

  public void setIsTrafficOpen(boolean open) {
    setSelected(open);
  }
}
