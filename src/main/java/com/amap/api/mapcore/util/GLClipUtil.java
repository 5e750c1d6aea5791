/*
 * Point-in-polygon test by ray casting over the polygon's edges.
 */
package com.amap.api.mapcore.util;

import com.autonavi.amap.mapcore.FPoint;

public class GLClipUtil {
	/** Even-odd test: whether the point lies inside the polygon. */
	public static boolean contains(FPoint point, FPoint[] polygon) {
		boolean inside = false;
		for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
			FPoint a = polygon[i];
			FPoint b = polygon[j];
			// Each edge crossing a ray to the right of the point flips inside; the y test skips
			// horizontal edges, so the division never divides by zero.
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
