/*
 * Stand-in for the map maker's location SDK (com.amap.api.location), not used from a registry: receives each fix.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation aMapLocation);
}
