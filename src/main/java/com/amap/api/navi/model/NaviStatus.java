/*
 * Holds the result of matching one position to the route: the matched point, its index in the
 * route point list, the step index, the off-route flag, speed, remaining distance and segment
 * bearing.
 */
package com.amap.api.navi.model;

/**
 * 一次定位匹配的结果
 */
public class NaviStatus {
	private int segmentBearing;

	private NaviLatLng position;

	private int pointIndex;

	private int stepIndex;

	private boolean offRoute;

	private int speed;

	private int remainDistance;

	public void setSegmentBearing(int segmentBearing) {
		this.segmentBearing = segmentBearing;
	}

	public NaviLatLng getPosition() {
		return position;
	}

	/**
	 * Stored by reference, so later edits to that NaviLatLng show through getPosition.
	 */
	public void setPosition(NaviLatLng position) {
		this.position = position;
	}

	/**
	 * 同setPointIndex：匹配点在路线点列表中的索引
	 */
	public void setCoordIndex(int coordIndex) {
		this.pointIndex = coordIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}

	public void setPointIndex(int pointIndex) {
		this.pointIndex = pointIndex;
	}

	public int getStepIndex() {
		return stepIndex;
	}

	public void setStepIndex(int stepIndex) {
		this.stepIndex = stepIndex;
	}

	public boolean isOffRoute() {
		return offRoute;
	}

	public void setOffRoute(boolean offRoute) {
		this.offRoute = offRoute;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getRemainDistance() {
		return remainDistance;
	}

	public void setRemainDistance(int remainDistance) {
		this.remainDistance = remainDistance;
	}
}
