/*
 * Describes one route step: road name, action, assistant action, length, time, its start and end
 * indexes into the whole route's point list, and its own point list. Several getters are aliases.
 * getStartPointIndex and getEndPointIndex return the index fields, and getDescription returns
 * assistantAction, so setAssistantAction changes the description.
 */
package com.amap.api.navi.model;

import java.util.List;

/**
 * 路段：道路名、动作、长度、时间，以及在整条路线点列表中的起止索引
 */
public class NaviStep {
	private String instruction;

	private String orientation;

	private String roadName;

	private int length;

	private int time;

	/**
	 * Nothing here keeps startIndex at or below endIndex or inside the route's point list.
	 */
	private int startIndex;

	private int endIndex;

	private List<NaviLatLng> points;

	private String action;

	private String assistantAction;

	/**
	 * Instruction and orientation have setters only; this class gives them no getters.
	 */
	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getRoadName() {
		return roadName;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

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

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * 同getStartIndex
	 */
	public int getStartPointIndex() {
		return startIndex;
	}

	/**
	 * 同getEndIndex
	 */
	public int getEndPointIndex() {
		return endIndex;
	}

	public List<NaviLatLng> getPoints() {
		return points;
	}

	public void setPoints(List<NaviLatLng> points) {
		this.points = points;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAssistantAction() {
		return assistantAction;
	}

	public void setAssistantAction(String assistantAction) {
		this.assistantAction = assistantAction;
	}

	/**
	 * 路段的辅助说明，如"到达目的地"，即辅助动作
	 */
	public String getDescription() {
		return assistantAction;
	}
}
