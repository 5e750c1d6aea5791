package com.amap.api.maps.model;

/**
 * Options of one 3D building overlay. The weight orders the overlays, or names the area slot once the
 * slot count is set.
 */
public class BuildingOverlayOptions {
	private int weight;

	public BuildingOverlayOptions setWeight(int weight) {
		this.weight = weight;
		return this;
	}

	public int getWeight() {
		return weight;
	}
}
