package com.amap.api.navi.view.nightmode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image that switches to its night image at night, when it has a day and a night image. */
public class NightModeImageView extends ImageView implements NightMode {
  private Drawable dayImage;
  private Drawable nightImage;

  public NightModeImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setDayModeImage(Drawable image) {
    dayImage = image;
  }

  public void setNightModeImage(Drawable image) {
    nightImage = image;
  }

  @Override
  public void processNightMode(boolean isNight) {
    Drawable image = isNight ? nightImage : dayImage;
    if (image != null) {
      setImageDrawable(image);
    }
  }
}
