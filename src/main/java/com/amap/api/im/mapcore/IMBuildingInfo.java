/*
 * Holds one indoor building's id, its Chinese and English names, its total floor count and the
 * floor number shown by default. The constructor sets all five values, and each value can be
 * replaced through its own setter.
 */
package com.amap.api.im.mapcore;

/**
 * 室内地图楼房信息类，该类提供了室内地图楼房信息常用的属性和方法。
 * 
 * 
 */
public class IMBuildingInfo {

	private String mBuildingId;

	private String mBuildingNameCN;

	private String mBuildingNameEN;

	/* 该室内地图楼房总的楼层数 */
	private int mFloorCount;

	/* 室内地图楼房默认显示的楼层号 */
	private int mDefaultFloor;

	/**
	 * 构造函数
	 * 
	 * @param buildingId
	 *            室内地图楼房id
	 * @param buildingNameCN
	 *            室内地图楼房中文名称
	 * @param buildingNameEN
	 *            室内地图楼房英文名称
	 * @param floorCount
	 *            室内地图楼房总楼层数
	 * @param defaultFloor
	 *            室内地图楼房默认楼层
	 */
	public IMBuildingInfo(String buildingId, String buildingNameCN,
			String buildingNameEN, int floorCount, int defaultFloor) {
		// Values are stored as given, with no range check, so a caller must keep the default floor
		// consistent with the floor count.
		mBuildingId = buildingId;
		mBuildingNameCN = buildingNameCN;
		mBuildingNameEN = buildingNameEN;
		mFloorCount = floorCount;
		mDefaultFloor = defaultFloor;
	}

	// Get & Set
	public String getBuildingId() {
		return mBuildingId;
	}

	public void setBuildingId(String mBuildingId) {
		this.mBuildingId = mBuildingId;
	}

	public String getBuildingNameCN() {
		return mBuildingNameCN;
	}

	public void setBuildingNameCN(String mBuildingNameCN) {
		this.mBuildingNameCN = mBuildingNameCN;
	}

	public String getBuildingNameEN() {
		return mBuildingNameEN;
	}

	public void setBuildingNameEN(String mBuildingNameEN) {
		this.mBuildingNameEN = mBuildingNameEN;
	}

	public int getFloorCount() {
		return mFloorCount;
	}

	public void setFloorCount(int mFloorCount) {
		this.mFloorCount = mFloorCount;
	}

	public int getDefaultFloor() {
		return mDefaultFloor;
	}

	public void setDefaultFloor(int mDefaultFloor) {
		this.mDefaultFloor = mDefaultFloor;
	}
}
