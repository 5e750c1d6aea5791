package com.amap.api.im.util;

/**
 * The point type of the 003 API; the same as mapcore.IMPoint.
 */
public class IMPoint extends com.amap.api.im.mapcore.IMPoint {

	public IMPoint(double x, double y) {
		super(x, y);
	}
}
