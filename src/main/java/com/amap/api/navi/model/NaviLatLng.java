/*
 * Plain mutable point in degrees, with latitude first in the two-argument constructor.
 */
package com.amap.api.navi.model;

/**
 * 导航坐标点（纬度、经度）
 */
public class NaviLatLng {
	private double latitude;

	private double longitude;

	/**
	 * Both values stay 0.0 until set.
	 */
	public NaviLatLng() {
	}

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
