package com.autonavi.base.ae.gmap;

import com.autonavi.amap.mapcore.MapConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native map engine (the renderer is not rebuilt). It holds the camera (a MapConfig),
 * the screen size in pixels and the buildings of the map data that a caller gave it, and answers the
 * screen's grid list from them. A grid is a 15-digit quadtree name, 1 << 13 units wide in the 1 << 28
 * world; one pixel is 1 << (20 - zoom) units.
 */
public class GLMapEngine {
	private final MapConfig mapConfig = new MapConfig();
	private final int screenWidth;
	private final int screenHeight;
	private final List<int[]> buildings = new ArrayList<int[]>();

	public GLMapEngine(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public MapConfig getMapConfig() {
		return mapConfig;
	}

	/** Adds a building at world point (x, y). */
	public synchronized void addBuilding(int x, int y, int angle, int area) {
		buildings.add(new int[] {x, y, angle, area});
	}

	/** Each building as {x, y, angle, area}. */
	public synchronized List<int[]> getBuildings() {
		return new ArrayList<int[]>(buildings);
	}

	/** Half the screen's width and height in world units at the current zoom. */
	public float[] getHalfScreenInWorld() {
		float unitsPerPixel = (float) Math.pow(2, 20 - mapConfig.getS_z());
		return new float[] {screenWidth * unitsPerPixel / 2, screenHeight * unitsPerPixel / 2};
	}

	public void fetchCurScreenGridList(List<String> gridNames) {
		float[] half = getHalfScreenInWorld();
		int left = Math.max(0, (int) (mapConfig.getS_x() - half[0]) >> 13);
		int top = Math.max(0, (int) (mapConfig.getS_y() - half[1]) >> 13);
		int right = (int) (mapConfig.getS_x() + half[0]) >> 13;
		int bottom = (int) (mapConfig.getS_y() + half[1]) >> 13;
		for (int gridY = top; gridY <= bottom; gridY++) {
			for (int gridX = left; gridX <= right; gridX++) {
				gridNames.add(gridName(gridX, gridY));
			}
		}
	}

	/** Quadtree digits, most significant first: bit 1 of a digit is y, bit 0 is x. */
	public static String gridName(int gridX, int gridY) {
		StringBuilder name = new StringBuilder();
		for (int bit = 14; bit >= 0; bit--) {
			name.append((char) ('0' + ((gridX >> bit) & 1) + 2 * ((gridY >> bit) & 1)));
		}
		return name.toString();
	}
}
