/*
 * Calls onMapLoadSuccess on the handler's looper thread after a local load, holding the task
 * weakly and doing nothing if the task or its listener is gone.
 */
package com.amap.api.im.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class LoadSuccessHandler extends Handler {
	private final WeakReference taskRef;

    public LoadSuccessHandler(BuildingLoadTask target) {
    	taskRef = new WeakReference(target);
    }

	@Override
	public void handleMessage(Message msg) {
		BuildingLoadTask loadTask  = (BuildingLoadTask) taskRef.get();  
		if (loadTask != null && loadTask.mapLoadListener != null) {
			loadTask.mapLoadListener.onMapLoadSuccess();
		}
	}
}
