package com.amap.api.im.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.listener.IMMapViewChangedCallBack;

/**
 * Gestures of the 003 IndoorMapView: the recognition of MapGestureHandler under the names the view
 * uses, with the view's callbacks in place of the 002 map view, scale bar and compass.
 */
public class MapGestureController extends MapGestureHandler {

	private IMMapViewChangedCallBack renderCallback = null;
	private IMMapViewChangedCallBack plottingScaleCallback = null;
	private IMMapViewChangedCallBack extraCallback = null;

	public MapGestureController(Context context) {
		super(context);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return dispatchTouchEvent(event);
	}

	/**
	 * A gesture changed the map: the render callback draws it.
	 */
	@Override
	void startRendering() {
		if (renderCallback != null) {
			renderCallback.onMapViewChangedCallBack(null);
		}
	}

	public void refreshMap() {
		startRendering();
	}

	/**
	 * Tells the plotting scale and the extra (compass) callback that the map has changed.
	 */
	@Override
	public void notifyMapChanged() {
		if (plottingScaleCallback != null) {
			plottingScaleCallback.onMapViewChangedCallBack(null);
		}
		if (extraCallback != null) {
			extraCallback.onMapViewChangedCallBack(null);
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
		setEventListener(listener);
	}

	public String getSelectedPoi() {
		return getSelectedSourceId();
	}

	public boolean isGestureEnabled() {
		return isGesturesEnabled();
	}

	public void setGestureEnabled(boolean enabled) {
		setGesturesEnabled(enabled);
	}

	public boolean isMarkerClickEnabled() {
		return isSingleTapEnabled();
	}

	public void setMarkerClickEnabled(boolean enabled) {
		setSingleTapEnabled(enabled);
	}
}
