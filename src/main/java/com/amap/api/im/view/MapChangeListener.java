package com.amap.api.im.view;

import android.content.Context;

/**
 * The plotting scale as the map view, gestures and loader know it: told whenever the map changes,
 * it updates the scale bar.
 */
public class MapChangeListener extends PlottingScaleView {

	public MapChangeListener(Context context) {
		super(context);
	}

	public void onMapChanged() {
		updateScale();
	}

	public void refresh() {
		updateScale();
	}

	public void drawScaleRuler() {
		updateScale();
	}
}
