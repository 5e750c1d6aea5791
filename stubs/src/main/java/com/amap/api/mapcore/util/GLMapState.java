package com.amap.api.mapcore.util;

import android.opengl.Matrix;

import com.autonavi.amap.mapcore.MapConfig;
import com.autonavi.base.ae.gmap.GLMapEngine;

/**
 * Stand-in for the renderer's map state: the engine it belongs to (may be null), its camera and the
 * camera matrices. The projection maps the screen's world units around the center to clip space; the
 * view is the identity, as positions are given relative to the center.
 */
public class GLMapState {
	private final GLMapEngine engine;
	private final MapConfig mapConfig;

	public GLMapState(GLMapEngine engine) {
		this.engine = engine;
		this.mapConfig = engine != null ? engine.getMapConfig() : new MapConfig();
	}

	public GLMapEngine getMapEngine() {
		return engine;
	}

	public MapConfig getMapConfig() {
		return mapConfig;
	}

	public float[] getProjectionMatrix() {
		float[] matrix = new float[16];
		float[] half = engine.getHalfScreenInWorld();
		Matrix.orthoM(matrix, 0, -half[0], half[0], half[1], -half[1], -1, 1);
		return matrix;
	}

	public float[] getViewMatrix() {
		float[] matrix = new float[16];
		Matrix.setIdentityM(matrix, 0);
		return matrix;
	}
}
