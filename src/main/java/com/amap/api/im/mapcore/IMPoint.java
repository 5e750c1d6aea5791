package com.amap.api.im.mapcore;

/**
 * A point in map or screen coordinates, as the engine's coordinate conversions return it.
 */
public class IMPoint {

	private double x;
	private double y;

	public IMPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
