package com.amap.api.navi.enums;

/** The map style chosen in the settings: automatic by time of day, day or night. */
public enum MapStyle {
  AUTO(0), DAY(1), NIGHT(2);

  private final int value;

  MapStyle(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
