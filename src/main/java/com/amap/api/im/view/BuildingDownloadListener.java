package com.amap.api.im.view;

import com.amap.api.im.listener.DownloadStatusCode;
import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.util.IMLog;

/**
 * Internal listener to receive download status from backend data manager.
 * Callback from background, need to sync with UI thread.
 */
class BuildingDownloadListener implements IMDataDownloadListener {
	
	final BuildingLoadTask loadTask;
	
	/**
	 * Build a listener with reference to task managed the download.
	 * @param task BuildingLoadTask reference.
	 */
	BuildingDownloadListener(BuildingLoadTask task) {
		loadTask = task;
	}
	
	@Override
	public void onDownloadSuccess(String buildingId) {
        IMLog.logd("#######-------- download success:" + buildingId + ", id:" + Thread.currentThread().getId());
		
		// Set before onDownloadStatus because getMapLoadStatus reads it to choose the failure
		// status.
		loadTask.lastDownloadStatus = DownloadStatusCode.DOWNLOAD_SUCCESS;
		// Called directly on the callback's thread. Any switch to the UI thread has to happen
		// inside onDownloadStatus.
		loadTask.onDownloadStatus(DownloadStatusCode.DOWNLOAD_SUCCESS);
	}
	
	@Override
	public void onDownloadFailure(String buildingId, DownloadStatusCode errorCode) {
        IMLog.logd("#######-------- download failure:" + buildingId + ", errorCode:" + errorCode + ", id:" + Thread.currentThread().getId());
		loadTask.lastDownloadStatus = errorCode;
		loadTask.onDownloadStatus(errorCode);
	}
	
	@Override
	public void onDownloadProgress(String buildingId, float progress) {
		// Progress is only logged. The task's progress field and onProgressUpdate are not fed from
		// here.
		IMLog.logd("#######-------- download building:" + buildingId + ", progress:" + progress + ", id:" + Thread.currentThread().getId());
	}
}
