/*
 * Public unchecked fields carrying direction, coordinates, speed and route match state.
 */
package com.autonavi.tbt;

/**
 * 车（人）的位置
 */
public class CarLocation {
	public int m_CarDir;

	public double m_Latitude;

	public double m_Longitude;

	public int m_Speed;

	/**
	 * 0 未匹配，1 已匹配到路线
	 */
	public int m_MatchStatus;
}
