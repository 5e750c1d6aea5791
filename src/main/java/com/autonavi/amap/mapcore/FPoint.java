package com.autonavi.amap.mapcore;

import android.graphics.PointF;
import android.support.v4.util.Pools;

/** A point in float coordinates; obtain and recycle share a small pool for points used once per frame. */
public class FPoint extends PointF {
	private static final Pools.SynchronizedPool<FPoint> POOL = new Pools.SynchronizedPool<FPoint>(32);

	public FPoint(float x, float y) {
		super(x, y);
	}

	public static FPoint obtain(float x, float y) {
		FPoint point = POOL.acquire();
		if (point == null) {
			return new FPoint(x, y);
		}
		point.set(x, y);
		return point;
	}

	public void recycle() {
		POOL.release(this);
	}
}
