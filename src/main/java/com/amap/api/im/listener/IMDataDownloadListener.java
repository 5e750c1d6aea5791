package com.amap.api.im.listener;

/**
 * Reports download progress and the outcome for one building; IMMapLoadTask only logs the
 * progress.
 */
public interface IMDataDownloadListener {
	/**
	 * 下载进展
	 * 
	 * @param buildingID
	 * @param progress
	 */
	public void onDownloadProgress(String buildingID, float progress);

	/**
	 * 下载成功
	 * 
	 * @param buildingID
	 */
	public void onDownloadSuccess(String buildingID);

	/**
	 * 下载失败
	 * 
	 * @param buildingID
	 * @param status
	 *            下载失败的状态码(详见枚举类型)
	 */
	public void onDownloadFailure(String buildingID, DownloadStatusCode status);
}
