/*
 * Stand-in for the map maker's location SDK (com.amap.api.location): a fix from Android's own location service.
 * That service names no place, so the POI name and the address are none.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }

    public String getPoiName() {
        return null;
    }

    public String getAddress() {
        return null;
    }
}
