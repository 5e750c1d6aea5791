package com.autonavi.amap.mapcore;

/**
 * The camera of a map: the screen center in 28-bit world coordinates (s_x, s_y) and the zoom (s_z).
 */
public class MapConfig {
	private int s_x;
	private int s_y;
	private float s_z;

	public int getS_x() {
		return s_x;
	}

	public void setS_x(int s_x) {
		this.s_x = s_x;
	}

	public int getS_y() {
		return s_y;
	}

	public void setS_y(int s_y) {
		this.s_y = s_y;
	}

	public float getS_z() {
		return s_z;
	}

	public void setS_z(float s_z) {
		this.s_z = s_z;
	}
}
