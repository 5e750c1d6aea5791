package com.autonavi.amap.mapcore;

import android.graphics.Point;

/** A point in integer world coordinates. */
public class IPoint extends Point {
	public IPoint() {
	}

	public IPoint(int x, int y) {
		super(x, y);
	}
}
