package com.amap.api.col.navisettings;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.amap.api.maps.AMap;
import com.amap.api.navi.view.OverviewButtonView;

/** Helpers of the navigation map view. */
public final class ViewUtils {
  /** Set by a long press on an overview button, which then gets no click. */
  public static boolean overviewLongClicked = false;

  private ViewUtils() {
  }

  public static int dipToPx(Context context, int dip) {
    return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  /** A finger down on the map takes the focus from any text input and closes its keyboard. */
  public static void handleMapTouch(Activity activity, AMap map, MotionEvent event) {
    if (activity == null || event.getAction() != MotionEvent.ACTION_DOWN || activity.getCurrentFocus() == null) {
      return;
    }
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
  }

  /** Long presses on the overview button go to the listener (the view), which sets overviewLongClicked. */
  public static void bindOverviewLongClick(Handler handler, OverviewButtonView view, View.OnLongClickListener listener) {
    view.setOnLongClickListener(listener);
  }
}
