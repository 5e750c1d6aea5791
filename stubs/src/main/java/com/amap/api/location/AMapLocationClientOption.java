/*
 * Stand-in for the map maker's location SDK (com.amap.api.location): how an AMapLocationClient locates.
 */
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** Both satellites and the network. */
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** The client always hands on the newest fix the system holds, so there is nothing more to choose. */
    public void setOnceLocationLatest(boolean onceLocationLatest) {
    }
}
