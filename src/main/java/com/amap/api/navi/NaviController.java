/*
 * Declares the navigation control calls: start emulated or GPS guidance, feed position fixes,
 * reroute between two indexes, read the guide list, report network request state, set the emulator
 * speed, and pause, resume or stop.
 */
package com.amap.api.navi;

import android.location.Location;

import com.autonavi.tbt.NaviGuideItem;

/**
 * 导航控制接口
 */
public interface NaviController {
	int startEmulatorNavi();

	int startGPSNavi();

	void setGPSInfo(int dir, double locx, double locy, double altitude,
			double speed, int mnc, int lac, int ci, int rssi, int signal,
			int astaltitude);

	void setGpsInfo(int requestType, Location location);

	int reroute(int startIndex, int endIndex);

	NaviGuideItem[] getNaviGuideList();

	void setNetRequestState(int requestType, int dataType, int status);

	void setEmulatorSpeed(int speed);

	void resumeNavi();

	void pauseNavi();

	void stopNavi();

	int playNaviManual();
}
