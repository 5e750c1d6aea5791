/*
 * An image view that shows the bitmap carried by an AMapNaviCross.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amap.api.navi.model.AMapNaviCross;

/** Shows the enlarged image of the next intersection. */
public class ZoomInIntersectionView extends ImageView {
  public ZoomInIntersectionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setIntersectionBitMap(AMapNaviCross cross) {
    // A null cross throws; a cross whose bitmap is null clears the image.
    setImageBitmap(cross.getBitmap());
  }
}
