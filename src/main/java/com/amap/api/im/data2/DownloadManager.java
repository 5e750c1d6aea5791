/*
 * Starts one DownloadTask per building on a shared pool of three threads and joins repeat requests
 * for a building still downloading to the task already running. tasks keeps started tasks until
 * containsTask prunes those whose state is COMPLETE. The rendering flag is copied into each task
 * when it starts, so changing it later affects only later downloads.
 */
package com.amap.api.im.data2;

import android.content.Context;

import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.util.IMLog;
import com.amap.api.im.view.IMJniWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DownloadManager {
	private boolean rendering = false;
	private int maxThreads = 3;
	/**
	 * At most three downloads run at once; further tasks wait in the executor's queue.
	 */
	private final ScheduledExecutorService executor = 
			Executors.newScheduledThreadPool(maxThreads);
	private List tasks = new ArrayList();
	
	public DownloadManager() {
		
	}
	
	public void startDownload(Context context, String buildingId, IMDataDownloadListener listener) {
		if (containsTask(buildingId)) {
			// A second request for a running building is answered when that download ends.
			joinTask(buildingId, listener);
			return;
		}
		
		// The data version from the native side is the task's only parameter and becomes the
		// version query value.
		String version = String.valueOf(IMJniWrapper.jniGetBuildingDataVersion(buildingId));
		
		DownloadTask task = new DownloadTask(context, buildingId, listener);
		task.setRendering(rendering);
		// Registered before execution so that a later request for the same building finds it and
		// joins.
		tasks.add(task);

		
	    task.executeOnExecutor(executor, version);
	    IMLog.logd("####### executeOnExecutor:"+buildingId);
	}
	
	/**
	 * Prunes finished tasks first, so a request for a building whose download has ended starts a
	 * fresh download.
	 */
	private synchronized boolean containsTask(String building) {
		removeCompletedTasks();
		for (Iterator i = tasks.iterator(); i.hasNext();) {
		   DownloadTask task = (DownloadTask) i.next();
		   if (task.getBuildingId().equals(building)) {
			   return true;
		   }
		}
		return false;
	}
	
	private synchronized void joinTask(String building, IMDataDownloadListener listener) {
		for (Iterator i = tasks.iterator(); i.hasNext();) {
		   DownloadTask task = (DownloadTask) i.next();
		   if (task.getBuildingId().equals(building)) {
			   task.addListener(listener);
		   }
		}
	}

	private synchronized void removeCompletedTasks() {
		List completes = new ArrayList();
		for (Iterator i = tasks.iterator(); i.hasNext();) {
		   DownloadTask task = (DownloadTask) i.next();
		   if (task.getState() == TaskState.COMPLETE) {
			   completes.add(task);
			   IMLog.logd("####### remove task:"+task.getBuildingId());
		   }
		}
		tasks.removeAll(completes);
	}
	
	public boolean getRendering() {
		return rendering;
	}
	
	public void setRendering(boolean rendering) {
		this.rendering = rendering;
	}
}
