package com.amap.api.mapcore.util;

import com.autonavi.amap.mapcore.IPoint;

/** One building of a grid: its world position, angle and area. */
public class GLBuildingData {
	IPoint position;
	int angle;
	private int area;

	public void setPosition(IPoint position) {
		this.position = position;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}
}
