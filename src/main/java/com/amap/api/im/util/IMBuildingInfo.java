package com.amap.api.im.util;

/**
 * The building info type of the 003 API; the same as mapcore.IMBuildingInfo.
 */
public class IMBuildingInfo extends com.amap.api.im.mapcore.IMBuildingInfo {

	public IMBuildingInfo(String buildingId, String buildingNameCN, String buildingNameEN, int floorCount,
			int defaultFloor) {
		super(buildingId, buildingNameCN, buildingNameEN, floorCount, defaultFloor);
	}
}
