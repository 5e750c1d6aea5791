/*
 * Robolectric tests of NaviSettingsPopup that click its controls, record the listener calls in
 * calls, and open a fresh popup to check that each choice was stored and is restored. setUp
 * selects the driver navigation type and clears the AMapNavi singleton, so each test builds that
 * instance anew.
 */
package com.amap.api.col.navisettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.enums.MapStyle;
import com.amap.api.navi.view.nightmode.NightMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviSettingsPopupTest {
  private final List<String> calls = new ArrayList<>();
  private Context context;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    AmapNaviPage.getInstance().setNaviType(AmapNaviType.DRIVER);
    // Clearing the static field makes getInstance below build a new instance instead of reusing
    // one from another test.
    ReflectionHelpers.setStaticField(AMapNavi.class, "instance", null);
  }

  /**
   * Each popup gets a listener that records its callbacks in calls, so the lists from several
   * popups in one test run together.
   */
  private NaviSettingsPopup open() {
    NaviSettingsPopup popup = new NaviSettingsPopup(context, true);
    popup.setListener(new NaviSettingsPopup.NaviSettingsListener() {
      public void onMapStyleChanged(MapStyle style) { calls.add("style:" + style); }
      public void onCarDirectionChanged(int direction) { calls.add("direction:" + direction); }
      public void onScaleAutoChanged(boolean enabled) { calls.add("scale:" + enabled); }
      public void onBroadcastModeChanged(int mode) { calls.add("broadcast:" + mode); }
      public void onEagleMapChanged(boolean show) { calls.add("eagle:" + show); }
    });
    return popup;
  }

  private static View view(NaviSettingsPopup popup, int id) {
    return popup.getContentView().findViewById(id);
  }

  /**
   * Clicks run in the order given, which matters where one strategy tab turns others off.
   */
  private static void click(NaviSettingsPopup popup, int... ids) {
    for (int id : ids) {
      view(popup, id).performClick();
    }
  }

  private static boolean checked(NaviSettingsPopup popup, int id) {
    return ((CompoundButton) view(popup, id)).isChecked();
  }

  private static boolean selected(NaviSettingsPopup popup, int id) {
    return view(popup, id).isSelected();
  }

  @Test
  public void eachControlIsStoredAppliedAndRestored() {
    NaviSettingsPopup popup = open();
    assertTrue(checked(popup, R.id.amap_navi_popup_broadcast_all_rbt));
    assertTrue(checked(popup, R.id.amap_navi_popup_map_scale_auto_cb));

    click(popup, R.id.amap_navi_popup_broadcast_navi_rbt,
        R.id.amap_navi_popup_strategy_cost_layout, R.id.amap_navi_popup_strategy_distance_layout,
        R.id.amap_navi_popup_strategy_fast_layout, R.id.amap_navi_popup_strategy_suggest_layout,
        R.id.amap_navi_popup_map_style_night, R.id.amap_navi_popup_car_direction_rbt_second,
        R.id.amap_navi_popup_map_scale_auto_cb, R.id.amap_navi_popup_listen_during_call_cb,
        R.id.amap_navi_popup_music_volume_change_rbt, R.id.amap_navi_popup_eagle_map_option_b);
    // Only five of the clicks reach the listener; the strategy, listen-during-call and
    // music-volume controls are only stored.
    assertEquals(Arrays.asList("broadcast:1", "style:NIGHT", "direction:1", "scale:false", "eagle:true"), calls);
    // Choosing broadcast mode 1 also reaches the navigation instance.
    assertEquals(1, AMapNavi.getInstance(context).getBroadcastMode());

    NaviSettingsPopup restored = open();
    assertTrue(checked(restored, R.id.amap_navi_popup_broadcast_navi_rbt));
    // The fast tab turned the cost and distance tabs off again; the suggest tab toggles freely.
    assertTrue(selected(restored, R.id.amap_navi_popup_strategy_fast_layout));
    assertTrue(selected(restored, R.id.amap_navi_popup_strategy_suggest_layout));
    assertFalse(selected(restored, R.id.amap_navi_popup_strategy_cost_layout));
    assertFalse(selected(restored, R.id.amap_navi_popup_strategy_distance_layout));
    assertTrue(selected(restored, R.id.amap_navi_popup_map_style_night));
    assertFalse(selected(restored, R.id.amap_navi_popup_map_style_auto));
    assertTrue(selected(restored, R.id.amap_navi_popup_car_direction_rbt_second));
    assertFalse(checked(restored, R.id.amap_navi_popup_map_scale_auto_cb));
    assertTrue(checked(restored, R.id.amap_navi_popup_listen_during_call_cb));
    assertTrue(selected(restored, R.id.amap_navi_popup_music_volume_change_rbt));
    assertFalse(selected(restored, R.id.amap_navi_popup_music_volume_mix_rbt));
    // No authority is granted, so the eagle-map choice is stored but its options stay hidden.
    assertTrue(SettingsStore.getBoolean(context, "MUSIC_SHOW_EAGLE_MAP_MODE", false));
    assertEquals(View.GONE, view(restored, R.id.eagleMap_option_container).getVisibility());

    // Mute keeps the last spoken mode stored.
    click(restored, R.id.amap_navi_popup_broadcast_off_rbt);
    assertEquals("broadcast:3", calls.get(calls.size() - 1));
    // The default of 2 shows the key was written, and it holds 1, the navi mode, not the mute
    // value 3.
    assertEquals(1, SettingsStore.getInt(context, "SCALE_BROADCAST_CHANGE", 2));
    // A new popup restores mute and hands it on as a mute click does.
    NaviSettingsPopup muted = open();
    assertTrue(checked(muted, R.id.amap_navi_popup_broadcast_off_rbt));
    calls.clear();
    muted.restoreAllSettings(context);
    // calls.toString is the failure message, so a failed assertion shows what was recorded.
    assertTrue(calls.toString(), calls.contains("broadcast:3"));

    restored.processNightMode(true);
    // Night mode recolours the style labels with NightMode.NIGHT_TEXT.
    assertEquals(NightMode.NIGHT_TEXT,
        ((TextView) view(restored, R.id.amap_navi_popup_map_style_day)).getCurrentTextColor());

    Activity activity = Robolectric.setupActivity(Activity.class);
    // The popup is shown on the activity's decor view so that the close button has something to
    // dismiss.
    restored.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    assertTrue(restored.isShowing());
    click(restored, R.id.amap_navi_popup_close_btn);
    assertFalse(restored.isShowing());
  }

  @Test
  public void motorcycleTabsAreSingleChoiceWithTheirOwnKeys() {
    AmapNaviPage.getInstance().setNaviType(AmapNaviType.MOTORCYCLE);
    NaviSettingsPopup popup = open();
    // In the motorcycle type the suggest tab starts selected.
    assertTrue(selected(popup, R.id.amap_navi_popup_strategy_suggest_layout));

    click(popup, R.id.amap_navi_popup_strategy_cost_layout);
    assertTrue(selected(popup, R.id.amap_navi_popup_strategy_cost_layout));
    assertFalse(selected(popup, R.id.amap_navi_popup_strategy_suggest_layout));
    // Turning the only tab off falls back to the first one.
    click(popup, R.id.amap_navi_popup_strategy_cost_layout);
    assertTrue(selected(popup, R.id.amap_navi_popup_strategy_suggest_layout));
    click(popup, R.id.amap_navi_popup_strategy_fast_layout);

    NaviSettingsPopup restored = open();
    assertTrue(selected(restored, R.id.amap_navi_popup_strategy_fast_layout));
    assertFalse(selected(restored, R.id.amap_navi_popup_strategy_suggest_layout));
    // The fast-tab choice is restored without setting NAVI_STRATEGY_TAB4.
    assertFalse(SettingsStore.getFlag(context, "NAVI_STRATEGY_TAB4"));
  }
}
