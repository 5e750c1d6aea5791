/*
 * Holds a parsed route: total length and time, the point list, the step list, corner points, start
 * point, center and bounds. getEndPoint, getCoordinates and getRoutePoints all read the one points
 * list, so setPoints changes what every one of them returns; the list is kept by reference, not
 * copied.
 */
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLngBounds;

import java.util.List;

/**
 * 步行路线：总长度、时间、点列表、路段列表和范围
 */
public class NaviRoute {
	private int length;

	private int time;

	// The parser only widens these corners, so they start inverted: northeast at the minimum and
	// southwest at the maximum.
	private NaviLatLng northeast = new NaviLatLng(-90, -180);

	private NaviLatLng southwest = new NaviLatLng(90, 180);

	private NaviLatLng startPoint;

	private NaviLatLng center;

	private LatLngBounds bounds;

	private List<NaviLatLng> points;

	private List<NaviStep> steps;

	private int stepCount;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public NaviLatLng getNortheast() {
		return northeast;
	}

	public NaviLatLng getSouthwest() {
		return southwest;
	}

	public NaviLatLng getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(NaviLatLng startPoint) {
		this.startPoint = startPoint;
	}

	/**
	 * 终点：点列表的最后一点
	 */
	public NaviLatLng getEndPoint() {
		// With no points the end point is null; with three points it is the one at index 2.
		if (points == null || points.isEmpty()) {
			return null;
		}
		return points.get(points.size() - 1);
	}

	/**
	 * Center and bounds are only stored here; nothing derives them from the corners.
	 */
	public void setCenter(NaviLatLng center) {
		this.center = center;
	}

	public void setBounds(LatLngBounds bounds) {
		this.bounds = bounds;
	}

	public List<NaviLatLng> getPoints() {
		return points;
	}

	public void setPoints(List<NaviLatLng> points) {
		this.points = points;
	}

	/**
	 * 与getPoints相同的点列表
	 */
	public List<NaviLatLng> getCoordinates() {
		return points;
	}

	/**
	 * 与getPoints相同的点列表
	 */
	public List<NaviLatLng> getRoutePoints() {
		return points;
	}

	public List<NaviStep> getSteps() {
		return steps;
	}

	public void setSteps(List<NaviStep> steps) {
		this.steps = steps;
	}

	/**
	 * Stored apart from steps, so setSteps does not update it and the two can disagree.
	 */
	public int getStepCount() {
		return stepCount;
	}

	public void setStepCount(int stepCount) {
		this.stepCount = stepCount;
	}
}
