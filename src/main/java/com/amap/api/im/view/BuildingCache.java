package com.amap.api.im.view;

/**
 * Whether a building has been loaded into the engine.
 */
class BuildingCache {

	private static volatile boolean buildingReady = false;

	static void setBuildingReady(boolean ready) {
		buildingReady = ready;
	}
}
