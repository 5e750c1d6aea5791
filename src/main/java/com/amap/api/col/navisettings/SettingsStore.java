/*
 * Reads and writes navigation settings by key in one private preferences file. Getters fall back
 * to the caller's default, and each typed saver fixes its key and goes through putBoolean or
 * putInt. The moto strategy tabs use the car tab keys with a _MOTO suffix, so the two sets are
 * stored apart.
 */
package com.amap.api.col.navisettings;

import android.content.Context;
import android.content.SharedPreferences;

/** The navigation settings, kept in the host's shared preferences under the keys the popup restores. */
public final class SettingsStore {
  private SettingsStore() {
  }

  private static SharedPreferences prefs(Context context) {
    // Every call opens the same file name, so a value saved through one Context of the app is read
    // back through any other.
    return context.getSharedPreferences("amap_navi_settings", Context.MODE_PRIVATE);
  }

  public static boolean getBoolean(Context context, String key, boolean defValue) {
    return prefs(context).getBoolean(key, defValue);
  }

  public static int getInt(Context context, String key, int defValue) {
    return prefs(context).getInt(key, defValue);
  }

  /** A flag that is off until stored. */
  public static boolean getFlag(Context context, String key) {
    return getBoolean(context, key, false);
  }

  public static void putBoolean(Context context, String key, boolean value) {
    // apply() updates the in-memory values at once and writes to disk in the background, so an
    // immediate read sees the change but a disk failure is not reported here.
    prefs(context).edit().putBoolean(key, value).apply();
  }

  public static void putInt(Context context, String key, int value) {
    prefs(context).edit().putInt(key, value).apply();
  }

  public static void saveScaleAutoChange(Context context, boolean autoChange) {
    putBoolean(context, "SCALE_AUTO_CHANGE", autoChange);
  }

  public static void saveCarDirectionMode(Context context, int mode) {
    putInt(context, "CAR_DIRECTION_MODE", mode);
  }

  public static void saveDayNightMode(Context context, int mode) {
    putInt(context, "DAY_NIGHT_MODE", mode);
  }

  public static void saveShowEagleMap(Context context, boolean show) {
    // The eagle-map flag is stored under this exact MUSIC_ key, which readers must match.
    putBoolean(context, "MUSIC_SHOW_EAGLE_MAP_MODE", show);
  }

  public static void saveBroadcastMode(Context context, int mode) {
    // This int shares the SCALE_ prefix with the boolean SCALE_AUTO_CHANGE; reading either key
    // with the other type makes SharedPreferences throw ClassCastException.
    putInt(context, "SCALE_BROADCAST_CHANGE", mode);
  }

  public static void saveMuteMode(Context context, boolean mute) {
    putBoolean(context, "MUTE_MODE", mute);
  }

  public static void saveStrategyTab1(Context context, boolean on) {
    putBoolean(context, "NAVI_STRATEGY_TAB1", on);
  }

  public static void saveStrategyTab2(Context context, boolean on) {
    putBoolean(context, "NAVI_STRATEGY_TAB2", on);
  }

  public static void saveStrategyTab3(Context context, boolean on) {
    putBoolean(context, "NAVI_STRATEGY_TAB3", on);
  }

  public static void saveStrategyTab4(Context context, boolean on) {
    putBoolean(context, "NAVI_STRATEGY_TAB4", on);
  }

  public static void saveMotoStrategyTab1(Context context, boolean on) {
    putBoolean(context, "NAVI_STRATEGY_TAB1_MOTO", on);
  }

  public static void saveMotoStrategyTab2(Context context, boolean on) {
    putBoolean(context, "NAVI_STRATEGY_TAB2_MOTO", on);
  }

  public static void saveMotoStrategyTab3(Context context, boolean on) {
    putBoolean(context, "NAVI_STRATEGY_TAB3_MOTO", on);
  }

  public static void saveMotoStrategyTab4(Context context, boolean on) {
    putBoolean(context, "NAVI_STRATEGY_TAB4_MOTO", on);
  }
}
