package com.amap.api.im.util;

/**
 * The floor info type of the 003 API; the same as mapcore.IMFloorInfo.
 */
public class IMFloorInfo extends com.amap.api.im.mapcore.IMFloorInfo {

	public IMFloorInfo(int floorNo, String floorNona, String floorName) {
		super(floorNo, floorNona, floorName);
	}

	public IMFloorInfo(int floorNo, String floorName) {
		super(floorNo, floorName);
	}
}
