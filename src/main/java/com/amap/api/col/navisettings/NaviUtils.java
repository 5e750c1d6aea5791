package com.amap.api.col.navisettings;

/** Feature checks of the navigation settings. */
public final class NaviUtils {
  private NaviUtils() {
  }

  /**
   * Whether this key may use the extra navigation functions (the eagle map). The authority comes
   * from the vendor's licence service, which this program does not reach, so it is never granted.
   */
  public static boolean hasFunAuthority() {
    return false;
  }
}
