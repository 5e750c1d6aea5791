/*
 * Holds one indoor search hit: its id, name, address, navi id, brand id, floor number and a score.
 * The constructor sets every value, and each value can be changed later through its setter.
 */
package com.amap.api.im.mapcore;

public class IMSearchResult {

	private String mId;

	private String mName;

	private String mAddress;

	private String mNaviId;

	private String mBrandId;

	private int mFloorNo;
	
	private double mScore;

	/**
	 * The five string parameters map in order onto mId, mName, mAddress, mNaviId and mBrandId, so
	 * swapping two of them compiles without error and stores wrong values.
	 */
	public IMSearchResult(String id, String name, String address,
			String navi_id, String brand_id, int floor_no,double score) {
		super();
		mId = id;
		mName = name;
		mAddress = address;
		mNaviId = navi_id;
		mBrandId = brand_id;
		mFloorNo = floor_no;
		mScore = score;
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getNaviId() {
		return mNaviId;
	}

	public void setNaviId(String mNaviId) {
		this.mNaviId = mNaviId;
	}

	public String getBrandId() {
		return mBrandId;
	}

	public void setBrandId(String mBrandId) {
		this.mBrandId = mBrandId;
	}

	public int getFloorNo() {
		return mFloorNo;
	}

	public void setFloorNo(int mFloorNo) {
		this.mFloorNo = mFloorNo;
	}

	public double getScore() {
		return mScore;
	}

	public void setScore(double mScore) {
		this.mScore = mScore;
	}
}
