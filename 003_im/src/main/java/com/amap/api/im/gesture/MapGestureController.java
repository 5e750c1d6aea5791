package com.amap.api.im.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.listener.IMMapViewChangedCallBack;

/**
 * Gesture settings and callbacks of the 003 IndoorMapView. Touches are taken while gestures are
 * enabled; the gesture recognition itself lives in MapGestureHandler.
 */
public class MapGestureController {

	private final Context context;
	private IMMapViewChangedCallBack renderCallback = null;
	private IMMapViewChangedCallBack plottingScaleCallback = null;
	private IMMapViewChangedCallBack extraCallback = null;
	private IMMapEventListener mapEventListener = null;
	private String selectedPoi = null;
	private boolean gestureEnabled = true;
	private boolean inclineEnabled = true;
	private boolean rotateEnabled = true;
	private boolean scaleEnabled = true;
	private boolean moveEnabled = true;
	private boolean markerClickEnabled = true;
	private boolean doubleTapEnabled = true;
	private boolean longPressEnabled = true;

	public MapGestureController(Context context) {
		this.context = context;
	}

	public boolean onTouchEvent(MotionEvent event) {
		return gestureEnabled;
	}

	public void refreshMap() {
		if (renderCallback != null) {
			renderCallback.onMapViewChangedCallBack(null);
		}
	}

	/**
	 * Tells the plotting scale that the map has changed.
	 */
	public void notifyMapChanged() {
		if (plottingScaleCallback != null) {
			plottingScaleCallback.onMapViewChangedCallBack(null);
		}
	}

	public void setRenderCallback(IMMapViewChangedCallBack callback) {
		this.renderCallback = callback;
	}

	public void setPlottingScaleCallback(IMMapViewChangedCallBack callback) {
		this.plottingScaleCallback = callback;
	}

	public void setExtraCallback(IMMapViewChangedCallBack callback) {
		this.extraCallback = callback;
	}

	public void setMapEventListener(IMMapEventListener listener) {
		this.mapEventListener = listener;
	}

	public String getSelectedPoi() {
		return selectedPoi;
	}

	public boolean isGestureEnabled() {
		return gestureEnabled;
	}

	public void setGestureEnabled(boolean enabled) {
		this.gestureEnabled = enabled;
	}

	public boolean isInclineEnabled() {
		return inclineEnabled;
	}

	public void setInclineEnabled(boolean enabled) {
		this.inclineEnabled = enabled;
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public void setRotateEnabled(boolean enabled) {
		this.rotateEnabled = enabled;
	}

	public boolean isScaleEnabled() {
		return scaleEnabled;
	}

	public void setScaleEnabled(boolean enabled) {
		this.scaleEnabled = enabled;
	}

	public boolean isMoveEnabled() {
		return moveEnabled;
	}

	public void setMoveEnabled(boolean enabled) {
		this.moveEnabled = enabled;
	}

	public boolean isMarkerClickEnabled() {
		return markerClickEnabled;
	}

	public void setMarkerClickEnabled(boolean enabled) {
		this.markerClickEnabled = enabled;
	}

	public boolean isDoubleTapEnabled() {
		return doubleTapEnabled;
	}

	public void setDoubleTapEnabled(boolean enabled) {
		this.doubleTapEnabled = enabled;
	}

	public boolean isLongPressEnabled() {
		return longPressEnabled;
	}

	public void setLongPressEnabled(boolean enabled) {
		this.longPressEnabled = enabled;
	}
}
