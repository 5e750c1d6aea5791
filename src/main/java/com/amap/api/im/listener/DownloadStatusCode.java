/*
 * Outcome codes of a building data download; failures reach
 * IMDataDownloadListener.onDownloadFailure.
 */
package com.amap.api.im.listener;

/**
 * 数据下载状态码
 */
public enum DownloadStatusCode {
	/*
	 * 下载成功
	 */
	DOWNLOAD_SUCCESS,
	/*
	 * 网络连接失败
	 */
	NETWORK_OR_URL_ERROR,

	/*
	 * 建筑物ID号错误
	 */
	BUILDING_ID_ERROR,

	/*
	 * LBS服务器异常
	 */
	LBS_SERVER_ERROR,

	/*
	 * 未知错误
	 */
	UNKNOWN,

	/**
	 * IMMapLoadTask reports each of these as UNKONWN_ERROR.
	 */
	NETWORK_ERROR, LBS_KEY_ERROR, SERVICE_NO_RESPONSE, CACHE_PATH_ERROR, REQUEST_ERROR, STORAGE_NO_SPACE
}
