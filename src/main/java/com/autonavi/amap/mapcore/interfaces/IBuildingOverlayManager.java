/*
 * Declares calls that limit, size, add to and switch on or off building overlays.
 */
package com.autonavi.amap.mapcore.interfaces;

import com.amap.api.maps.model.BuildingOverlayOptions;

public interface IBuildingOverlayManager {
	void setMaxBuildingArea(float area);

	void setTotalSize(int size);

	void appendBuildingOverlay(BuildingOverlayOptions options);

	void setBuildingOverlayEnable(boolean enabled);
}
