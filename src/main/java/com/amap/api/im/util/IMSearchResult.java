package com.amap.api.im.util;

/**
 * The search hit type of the 003 API; the same as mapcore.IMSearchResult.
 */
public class IMSearchResult extends com.amap.api.im.mapcore.IMSearchResult {

	public IMSearchResult(String id, String name, String address, String navi_id, String brand_id, int floor_no,
			double score) {
		super(id, name, address, navi_id, brand_id, floor_no, score);
	}
}
