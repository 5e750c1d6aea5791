/*
 * Starts the building download on this handler's looper thread, holding the task weakly and
 * skipping the request once the task has been collected.
 */
package com.amap.api.im.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class DownloadHandler extends Handler {
	private final WeakReference taskRef;

    public DownloadHandler(BuildingLoadTask target) {
    	taskRef = new WeakReference(target);
    }

	@Override
	public void handleMessage(Message msg) {
		BuildingLoadTask loadTask  = (BuildingLoadTask) taskRef.get();  
		if (loadTask == null) return;
		loadTask.dataManager.downloadBuildingData(loadTask.context, loadTask.buildingId, loadTask.downloadListener);
	}
}
