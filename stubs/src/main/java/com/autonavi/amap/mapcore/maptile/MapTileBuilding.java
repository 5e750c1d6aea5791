package com.autonavi.amap.mapcore.maptile;

import com.amap.api.mapcore.util.GLMapState;
import com.autonavi.amap.mapcore.FPoint;
import com.autonavi.amap.mapcore.MapConfig;
import com.autonavi.base.ae.gmap.GLMapEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's building tiles (native in the map engine, not rebuilt): answers the clip
 * rectangle of the screen and each grid's buildings from the map state's engine. Once destroyed it
 * answers null.
 */
public class MapTileBuilding {
	private GLMapState mapState;

	public MapTileBuilding(GLMapState mapState) {
		this.mapState = mapState;
	}

	/** The screen as a polygon in world units around the screen center. */
	public FPoint[] getBuildingClipRectToMap() {
		if (mapState == null) {
			return null;
		}
		float[] half = mapState.getMapEngine().getHalfScreenInWorld();
		return new FPoint[] {new FPoint(-half[0], -half[1]), new FPoint(half[0], -half[1]),
				new FPoint(half[0], half[1]), new FPoint(-half[0], half[1])};
	}

	/**
	 * The buildings of a grid as little-endian ints: a count, then {sx, sy, angle, area} per building,
	 * sx and sy from the grid's top-left point; a single byte when the grid has none.
	 */
	public byte[] getBuildingGridDataByGridName(int type, String gridName) {
		if (mapState == null) {
			return null;
		}
		List<int[]> inGrid = new ArrayList<int[]>();
		for (int[] building : mapState.getMapEngine().getBuildings()) {
			if (GLMapEngine.gridName(building[0] >> 13, building[1] >> 13).equals(gridName)) {
				inGrid.add(building);
			}
		}
		if (inGrid.isEmpty()) {
			return new byte[1];
		}
		ByteBuffer buffer = ByteBuffer.allocate(4 + 16 * inGrid.size()).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(inGrid.size());
		for (int[] building : inGrid) {
			buffer.putInt(building[0] & 8191).putInt(building[1] & 8191).putInt(building[2]).putInt(building[3]);
		}
		return buffer.array();
	}

	public void destory() {
		mapState = null;
	}
}
