/*
 * Carries one snapshot of navigation progress: the matched position, link, point and step indexes,
 * camera distance, remaining distance and time for the step and for the whole path, road names and
 * the turn icon. Latitude and longitude are public fields. The rest are private, and only the four
 * retain values have getters.
 */
package com.amap.api.navi.model;

/**
 * 导航信息：当前位置、路段、剩余距离与时间、道路名和转向图标
 */
public class NaviInfo {
	/**
	 * Public, so callers can read or write it directly; setLatitude writes this same field, and
	 * the same holds for m_Longitude.
	 */
	public double m_Latitude;

	public double m_Longitude;

	/**
	 * Link, point and step are indexes into the route; they are only set, and nothing here checks
	 * their range.
	 */
	private int curLink;

	private int curPoint;

	private int curStep;

	private int naviType;

	private int cameraDistance;

	private int remainDistance;

	private int curStepRetainDistance;

	private int curStepRetainTime;

	private int pathRetainDistance;

	private int pathRetainTime;

	private String currentRoadName;

	private String nextRoadName;

	private int iconType;

	public void setLatitude(double latitude) {
		m_Latitude = latitude;
	}

	public void setLongitude(double longitude) {
		m_Longitude = longitude;
	}

	public void setCurLink(int curLink) {
		this.curLink = curLink;
	}

	public void setCurPoint(int curPoint) {
		this.curPoint = curPoint;
	}

	public void setCurStep(int curStep) {
		this.curStep = curStep;
	}

	/**
	 * 1 GPS导航，2 模拟导航
	 */
	public void setNaviType(int naviType) {
		this.naviType = naviType;
	}

	public void setCameraDistance(int cameraDistance) {
		this.cameraDistance = cameraDistance;
	}

	/**
	 * Kept apart from pathRetainDistance; setting one does not change the other.
	 */
	public void setRemainDistance(int remainDistance) {
		this.remainDistance = remainDistance;
	}

	public int getCurStepRetainDistance() {
		return curStepRetainDistance;
	}

	public void setCurStepRetainDistance(int curStepRetainDistance) {
		this.curStepRetainDistance = curStepRetainDistance;
	}

	public int getCurStepRetainTime() {
		return curStepRetainTime;
	}

	public void setCurStepRetainTime(int curStepRetainTime) {
		this.curStepRetainTime = curStepRetainTime;
	}

	public int getPathRetainDistance() {
		return pathRetainDistance;
	}

	public void setPathRetainDistance(int pathRetainDistance) {
		this.pathRetainDistance = pathRetainDistance;
	}

	public int getPathRetainTime() {
		return pathRetainTime;
	}

	public void setPathRetainTime(int pathRetainTime) {
		this.pathRetainTime = pathRetainTime;
	}

	public void setCurrentRoadName(String currentRoadName) {
		this.currentRoadName = currentRoadName;
	}

	public void setNextRoadName(String nextRoadName) {
		this.nextRoadName = nextRoadName;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}
}
