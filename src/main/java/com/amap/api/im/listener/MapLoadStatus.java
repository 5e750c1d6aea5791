/*
 * Outcome codes for loading a building's indoor map, reported through
 * IMMapLoadListener.onMapLoadFailure.
 */
package com.amap.api.im.listener;

/**
 * 建筑物室内图加载状态码
 */
public enum MapLoadStatus {
	/*
	 * 本地资源加载成功
	 */
	MAP_LOAD_SUCCESS,

	/*
	 * 本地资源加载错误
	 */
	MAP_LOCAL_LOAD_ERROR,

	/*
	 * 网络连接失败
	 */
	NETWORK_OR_URL_ERROR,

	/*
	 * 建筑物ID号错误
	 */
	BUILDING_ID_ERROR,

	/**
	 * LBS服务器异常
	 */
	LBS_SERVER_ERROR,
	/**
	 * 未知错误
	 */
	UNKONWN_ERROR,

	/**
	 * IMMapLoadTask produces none of the codes from here on.
	 */
	MAP_LOAD_ERROR, NETWORK_ERROR, CACHE_PATH_ERROR, LBS_KEY_ERROR, REQUEST_ERROR, SERVICE_NO_RESPONSE,
	STORAGE_NO_SPACE
}
