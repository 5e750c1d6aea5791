/*
 * Gives each instance its own data2.DownloadManager and forwards every call to it. The
 * render-after-download flag is therefore read from and written to the same manager that runs the
 * downloads added here.
 */
package com.amap.api.im.net;

import android.content.Context;

import com.amap.api.im.data2.DownloadManager;
import com.amap.api.im.listener.IMDataDownloadListener;

/**
 * The download manager under the name IMDataManager uses; the downloads run in data2.DownloadManager.
 */
public class DownloadTaskManager {

	private final DownloadManager downloadManager = new DownloadManager();

	public void addDownloadTask(Context context, String buildingId, IMDataDownloadListener listener) {
		downloadManager.startDownload(context, buildingId, listener);
	}

	public boolean isLoadMapAfterDownload() {
		return downloadManager.getRendering();
	}

	public void setLoadMapAfterDownload(boolean loadMap) {
		downloadManager.setRendering(loadMap);
	}
}
