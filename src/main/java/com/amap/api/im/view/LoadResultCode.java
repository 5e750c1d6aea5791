/*
 * Each load result carries a fixed int code from 0 to 3, which getCode returns.
 */
package com.amap.api.im.view;

/**
 * Result of the engine's jniLoadBuildingData.
 */
public enum LoadResultCode {
	LOAD_OK(0), LOAD_NO_BUILDING(1), LOAD_NO_CACHE_DATA(2), LOAD_ERROR(3);

	private final int code;

	LoadResultCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
