/*
 * Sorting a list of prompts puts them in ascending order of distance.
 */
package com.amap.api.navi.model;

/**
 * 语音提示：在路段内的距离、文字、触发点；按距离排序
 */
public class NaviPrompt implements Comparable<NaviPrompt> {
	public int distance;

	public String text;

	public NaviLatLng point;

	public boolean used;

	public int pointIndex;

	/**
	 * 0 短路段，1 长路段，2 中路段，3 路段末尾，4 起点
	 */
	public int type;

	/**
	 * Equal distances compare as 0 whatever the text or type, so a stable sort keeps their order.
	 */
	@Override
	public int compareTo(NaviPrompt other) {
		return Integer.compare(distance, other.distance);
	}
}
