package com.amap.api.navi;

import android.content.Context;

import com.amap.api.col.navisettings.SettingsStore;

/**
 * The navigation settings the navigation views apply. Settings the popup restores are stored under
 * the keys it reads.
 */
public class AMapNavi {
  private static AMapNavi instance;
  private final Context context;
  private int broadcastMode = 2;

  private AMapNavi(Context context) {
    this.context = context.getApplicationContext();
  }

  public static synchronized AMapNavi getInstance(Context context) {
    if (instance == null) {
      instance = new AMapNavi(context);
    }
    return instance;
  }

  public void setListenToVoiceDuringCall(boolean listen) {
    SettingsStore.putBoolean(context, "LISTEN_TO_VOICE_DURING_CALL", listen);
  }

  /** 0 mixes the prompts with music, 1 lowers the music while a prompt plays. */
  public void setControlMusicVolumeMode(int mode) {
    SettingsStore.putInt(context, "MUSIC_VOLUME_MODE", mode);
  }

  /**
   * 1 navigation prompts only, 2 all prompts. Mute never comes here; the walking navigation gets
   * every mode from the host, which hears them from the popup's listener (onBroadcastModeChanged)
   * and hands them to WalkNaviRouter.setBroadcastMode.
   */
  public boolean setBroadcastMode(int mode) {
    broadcastMode = mode;
    return true;
  }

  public int getBroadcastMode() {
    return broadcastMode;
  }

  /**
   * No inner voice: the walking navigation hands its prompts to the host (FrameForTBT.playNaviSound),
   * which speaks them, so there is no speech here to stop or start.
   */
  public boolean getIsUseInnerVoice() {
    return false;
  }

  public void stopSpeak() {
  }

  public void startSpeak() {
  }

  /** No navigation hands its info to these views, so there is none to send again. */
  public void refreshNaviInfo() {
  }

  /** 0: the driving engine, the one the traffic bar belongs to. */
  public int getEngineType() {
    return 0;
  }
}
