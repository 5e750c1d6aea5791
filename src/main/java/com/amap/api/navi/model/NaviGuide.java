/*
 * Fills the inherited NaviGuideItem fields through setters. setCoord copies both numbers out of
 * the point, so later edits to that NaviLatLng don't reach the guide, and a null point throws.
 */
package com.amap.api.navi.model;

import com.autonavi.tbt.NaviGuideItem;

/**
 * 路线的一段引导：道路名、长度、转向图标、时间和路段终点坐标
 */
public class NaviGuide extends NaviGuideItem {
	public void setName(String name) {
		m_Name = name;
	}

	public void setLength(int length) {
		m_Length = length;
	}

	public void setIconType(int iconType) {
		m_Icon = iconType;
	}

	public void setTime(int time) {
		m_UseTime = time;
	}

	public void setCoord(NaviLatLng coord) {
		m_Latitude = coord.getLatitude();
		m_Longitude = coord.getLongitude();
	}
}
