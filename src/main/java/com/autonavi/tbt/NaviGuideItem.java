/*
 * Public unchecked fields for a step's name, length, icon, time, position.
 */
package com.autonavi.tbt;

/**
 * 路线引导列表的一项
 */
public class NaviGuideItem {
	public String m_Name;

	public int m_Length;

	public int m_Icon;

	public int m_UseTime;

	public double m_Latitude;

	public double m_Longitude;
}
