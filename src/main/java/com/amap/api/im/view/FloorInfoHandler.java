package com.amap.api.im.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class FloorInfoHandler extends Handler {
	/**
	 * The weak reference stops queued messages from keeping the task alive. handleMessage skips a
	 * task that has already been collected.
	 */
	private final WeakReference taskRef;

    public FloorInfoHandler(BuildingLoadTask target) {
    	taskRef =  new WeakReference(target);
    }

	@Override
	public void handleMessage(Message msg) {
		BuildingLoadTask loadTask  = (BuildingLoadTask) taskRef.get();  
		if (loadTask != null) {
			loadTask.updateFloorList();
		}
	}
}
