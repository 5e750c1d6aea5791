package com.amap.api.im.listener;

/**
 * Callback from the map loader and gesture controller to a view whose state has changed.
 */
public interface IMMapViewChangedCallBack {
	void onMapViewChangedCallBack(Object obj);
}
