/*
 * Holds one indoor floor's number, name and a second text label called floorNona, set through one
 * of two constructors or the setters.
 */
package com.amap.api.im.mapcore;

/**
 * 室内地图楼层信息类，该类提供了室内地图楼层信息常用的属性和方法。
 * 
 */
public class IMFloorInfo {
	private int mFloorNo;
	private String mFloorName;
	private String mFloorNona;
	
	/**
	 * 提供floorNo、floorNona和floorName的构造函数
	 */
	public IMFloorInfo(int floorNo, String floorNona, String floorName) {
		super();
		mFloorNo = floorNo;
		mFloorNona = floorNona;
		mFloorName = floorName;
	}

	/**
	 * 提供floorNo和floorName的构造函数
	 * @param floorNo
	 * 			室内地图楼层序号
	 * @param floorName
	 * 			室内地图楼层名称
	 */
	public IMFloorInfo(int floorNo, String floorName) {
		super();
		// This form never assigns mFloorNona, so it stays null until setFloorNona is called.
		mFloorNo = floorNo;
		mFloorName = floorName;
	}

	// Get & Set
	public int getFloorNo() {
		return mFloorNo;
	}
	public void setFloorNo(int mFloorNo) {
		this.mFloorNo = mFloorNo;
	}
	public String getFloorName() {
		return mFloorName;
	}
	public void setFloorName(String mFloorName) {
		this.mFloorName = mFloorName;
	}
	public String getFloorNona() {
		return mFloorNona;
	}
	public void setFloorNona(String mFloorNona) {
		this.mFloorNona = mFloorNona;
	}
	
	
}
