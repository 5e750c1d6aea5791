/*
 * Wraps the AMap location client behind MomentsLocationHelper, turning a single location fix into
 * a LocationBean. Callers run init, then startLocation; the client reports through
 * onLocationChanged, which hands the converted fix to the callback set at that moment. After
 * release, startLocation throws until init runs again.
 */
package com.quarevia.location;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.xdja.baselibrary.location.LocationBean;
import com.xdja.baselibrary.location.LocationCallback;
import com.xdja.baselibrary.location.MomentsLocationHelper;

public class LocationHelper implements MomentsLocationHelper, AMapLocationListener {

    /**
     * Null before init and after release; startLocation checks it to detect missing setup.
     */
    private AMapLocationClient locationClient;
    private LocationCallback callback;


    @Override
    public void setLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void init(Application context) {
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(this);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Each startLocation call yields one fix instead of periodic updates.
        locationOption.setOnceLocation(true);
        locationOption.setOnceLocationLatest(true);
        locationClient.setLocationOption(locationOption);
    }

    @Override
    public void startLocation() {
        if (locationClient == null) {
            throw new RuntimeException("you must init first~!");
        }

        locationClient.startLocation();
    }


    @Override
    public void release() {
        locationClient.stopLocation();
        locationClient.onDestroy();
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The POI name becomes the short address and the full address string becomes the detail;
        // with no callback set, the fix is discarded.
        LocationBean locationBean = new LocationBean();
        locationBean.setAddress(aMapLocation.getPoiName());
        locationBean.setAddressDetail(aMapLocation.getAddress());
        locationBean.setLatitude(aMapLocation.getLatitude());
        locationBean.setLongitude(aMapLocation.getLongitude());
        if (callback != null) {
            callback.onLocationChange(locationBean);
        }
    }
}
