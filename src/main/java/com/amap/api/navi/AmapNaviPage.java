/*
 * Holds one eagerly created, shared set of page options: the travel type (driver by default and
 * changeable), a voice assist flag that starts false with no setter here, and a route strategy
 * flag that starts true.
 */
package com.amap.api.navi;

/** The navigation page's options that the settings popup follows. */
public class AmapNaviPage {
  private static final AmapNaviPage instance = new AmapNaviPage();
  private AmapNaviType naviType = AmapNaviType.DRIVER;
  private boolean voiceAssistEnable;
  private boolean showRouteStrategyPreferenceView = true;

  public static AmapNaviPage getInstance() {
    return instance;
  }

  public AmapNaviType getNaviType() {
    return naviType;
  }

  public void setNaviType(AmapNaviType type) {
    naviType = type;
  }

  public boolean showVoiceAssistEnable() {
    return voiceAssistEnable;
  }

  public boolean isShowRouteStrategyPreferenceView() {
    return showRouteStrategyPreferenceView;
  }
}
