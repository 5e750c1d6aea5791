package com.amap.api.mapcore.util;

import com.amap.api.maps.model.BuildingOverlayOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the GL model of one building area slot (the renderer is not rebuilt): load() only marks
 * it loaded, and draw() keeps the buildings it is handed, each {dx, dy, angle}, in place of drawing.
 * It shows from zoom 17, where the manager starts drawing.
 */
public class GLBuildingGridModel {
	private final BuildingOverlayOptions options;
	private volatile boolean loaded;
	public final List<float[]> drawn = Collections.synchronizedList(new ArrayList<float[]>());

	public GLBuildingGridModel(BuildingOverlayOptions options) {
		this.options = options;
	}

	public static void initStatic() {
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void load() {
		loaded = true;
	}

	public float getMinZoom() {
		return 17f;
	}

	public int getWeight() {
		return options.getWeight();
	}

	public void draw(float[] mvp, float[] vertices, int count) {
		for (int i = 0; i < count; i++) {
			drawn.add(Arrays.copyOfRange(vertices, i * 3, i * 3 + 3));
		}
	}

	public void destroy() {
		loaded = false;
		drawn.clear();
	}
}
