package com.amap.api.im.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class BuildingLoadHandler extends Handler {
	private final WeakReference taskRef;

    public BuildingLoadHandler(BuildingLoadTask target) {
    	taskRef = new WeakReference(target);
    }

	@Override
	public void handleMessage(Message msg) {
		BuildingLoadTask loadTask  = (BuildingLoadTask) taskRef.get();  
		// Reloads at floor 0, not the task's floorNo, and stores the result in loadStatus.
		loadTask.loadStatus = loadTask.loadBuildingData(loadTask.buildingId,0);
	}
}
