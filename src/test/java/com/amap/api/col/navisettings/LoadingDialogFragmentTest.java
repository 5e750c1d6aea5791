/*
 * Shows LoadingDialogFragment with setLongDismissDelay and checks that its image turns once every
 * 2000 ms without end, that the dialog is still up after 5000 ms, and that the fragment and dialog
 * are gone after 6500 ms.
 */
package com.amap.api.col.navisettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.animation.Animation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingDialogFragmentTest {
  @Test
  public void showsTheTurningImageAndGoesAfterTheLongDelay() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    FragmentManager fm = activity.getFragmentManager();
    LoadingDialogFragment fragment = new LoadingDialogFragment();
    fragment.setLongDismissDelay();
    fragment.show(fm, "loading");
    // Runs the show transaction now, so getDialog is not null on the next line.
    fm.executePendingTransactions();

    Dialog dialog = fragment.getDialog();
    assertTrue(dialog.isShowing());
    Animation turn = dialog.findViewById(R.id.amap_navi_loading_img).getAnimation();
    assertEquals(2000, turn.getDuration());
    assertEquals(Animation.INFINITE, turn.getRepeatCount());

    // Together with the next idle, this places the long delay between 5000 and 6500 ms after show.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    assertTrue(dialog.isShowing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    assertNull(fm.findFragmentByTag("loading"));
    assertFalse(dialog.isShowing());
  }
}
