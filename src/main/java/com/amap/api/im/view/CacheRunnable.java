package com.amap.api.im.view;

/**
 * Body of BuildingLoadTask's cache thread. The engine keeps loaded buildings itself, so there is
 * nothing further to prepare.
 */
class CacheRunnable implements Runnable {

	final BuildingLoadTask loadTask;

	CacheRunnable(BuildingLoadTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public void run() {
	}
}
