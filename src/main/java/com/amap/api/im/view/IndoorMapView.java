/*
 * Shows the indoor map on an OpenGL ES 2 surface, after handing the colour style read from the
 * app's assets to the native map core through IMJniWrapper. Frames are drawn by MapRenderer, and
 * the surface starts in render-when-dirty mode. Touch events go to MapGestureController, whose
 * render callback calls startRendering. startRendering switches to continuous drawing only once
 * setRequestValid(true) has been called. Most public methods simply forward gesture switches and
 * callbacks to the controller, and the event listener goes to both controller and renderer.
 */
package com.amap.api.im.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.amap.api.im.gesture.MapGestureController;
import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.listener.IMMapViewChangedCallBack;
import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.mapcore.MultisampleConfigChooser;
import com.amap.api.im.util.IMAssetsManager;
import com.amap.api.im.util.IMLog;

/**
 * 室内地图显示类
 * @exclude @hide
 */
public class IndoorMapView extends GLSurfaceView{

	private Context context = null;
	private MapRenderer renderer = null;
	private MapGestureController gestureController = null;
	private boolean isInitialized = false;
	private int frameCount = 0;
	private int frameInterval = 25;
	private int animationDuration = 1000;
	private Thread refreshThread = null;
	/**
	 * Gate read by startRendering: while false, gesture callbacks leave the render mode unchanged.
	 */
	private boolean requestValid = false;

	
	public IndoorMapView(Context ctx) {
		super(ctx);
		
		String categoryType = IMAssetsManager.getColorCategoryType(ctx);
		String typeStyle = IMAssetsManager.getColorTypeStyle(ctx);
		// The style reaches the native core before any renderer or GL context is created for this
		// view.
		IMJniWrapper.jniLoadStyle(categoryType, typeStyle);
		
		context = ctx;
		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer, so this order must be kept.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(new MultisampleConfigChooser(4,true));
		// A translucent surface lets views behind this one show through transparent map pixels.
		this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		renderer = new MapRenderer();
		renderer.setContext(this.getContext());
		this.setRenderer(renderer);
		renderer.setMapView(this);
		// Until startRendering runs, frames are drawn only when the surface asks for one or a
		// render is requested.
		this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		gestureController = new MapGestureController(ctx);		
		// Every view change reported by the gesture controller funnels into startRendering.
		final IMMapViewChangedCallBack viewChangedCallBack = new IMMapViewChangedCallBack() {
			@Override
			public void onMapViewChangedCallBack(Object obj) {
				startRendering();
			}
		};
		gestureController.setRenderCallback(viewChangedCallBack);
		this.setWillNotCacheDrawing(false);
		this.setDrawingCacheEnabled(true);
		this.setWillNotDraw(false);
		
		IMLog.logd("#######IMIndoorGLMapView ThreadIDget :"+Thread.currentThread().getId());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = true;
		// Locks on the view instance, so event handling cannot overlap other code synchronized on
		// this view. The controller's return value tells the framework whether the event was
		// consumed.
		synchronized (this) {
			retVal = gestureController.onTouchEvent(event);
		}

		return retVal;
		
	}

	@Override
	public void onPause() {
		IMLog.logd("####### -------- =========   onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		IMLog.logd("####### -------- =========   onResume");
		super.onResume();
	}

	/**
	 * 设置手势操作是否有效
	 * @param gestureEnable true如果手势有效
	 */
	public void setGestureEnable(boolean gestureEnable) {
		// The gesture switches keep no copy here; the controller holds the only state, so getters
		// and setters always agree with it.
		gestureController.setGestureEnabled(gestureEnable);
	}	
	
	/**
	 * 手势操作是否有效
	 * @return 手势是否有效
	 */
	public boolean isGestureEnable() {
		return gestureController.isGestureEnabled();
	}
	
	/**
	 * 设置倾斜手势是否有效
	 * @param shoveGestureEnable true如果倾斜手势有效
	 */
	public void setShoveGestureEnable(boolean shoveGestureEnable) {
		// "Shove" maps to the controller's incline switch.
		gestureController.setInclineEnabled(shoveGestureEnable);
	}	
	
	/**
	 * 倾斜手势是否有效
	 * @return true如果倾斜手势有效
	 */
	public boolean isShoveGestureEnable() {
		return gestureController.isInclineEnabled();
	}
	
	/**
	 * 旋转手势是否有效
	 * @return 旋转手势是否有效
	 */
	public boolean isRotateEnable() {
		return gestureController.isRotateEnabled();
	}
	
	/**
	 * 设置地图的旋转手势是否有效
	 * @param rotateEnable 是否有效
	 */
	public void setRotateEnable(boolean rotateEnable) {
		gestureController.setRotateEnabled(rotateEnable);
	}

	/**
	 * 缩放手势是否有效
	 * @return 缩放手势是否有效
	 */
	public boolean isScaleEnable() {
		return gestureController.isScaleEnabled();
	}
	
	/**
	 * 设置地图的缩放手势状态
	 * @param zoomEnable 是否有效
	 */
	public void setScaleEnable(boolean zoomEnable) {
		gestureController.setScaleEnabled(zoomEnable);
	}
	
	/**
	 * 获取移动手势是否有效
	 * @return 是否有效
	 */
	public boolean isTranslateEnable() {
		// "Translate" maps to the controller's move switch.
		return gestureController.isMoveEnabled();
	}
	
	/**
	 * 设置地图的移动手势状态
	 * @param moveEnable 是否有效
	 */
	public void setTranslateEnable(boolean moveEnable) {
		gestureController.setMoveEnabled(moveEnable);
	}
	
	/**
	 * 获取响应单击操作是否有效
	 * @return 是否有效
	 */
	public boolean isSingleTapEnable() {
		// Single tap maps to the controller's marker-click switch.
		return gestureController.isMarkerClickEnabled();
	}
	
	/**
	 * 设置地图的响应单击操作是否有效
	 * @param singleTapEnable 是否有效
	 */
	public void setSingleTapEnable(boolean singleTapEnable) {
		gestureController.setMarkerClickEnabled(singleTapEnable);
	}

	/**
	 * 获取响应双击放大地图操作是否有效
	 * @return 是否有效
	 */
	public boolean isDoubleTapEnable() {
		return gestureController.isDoubleTapEnabled();
	}
	
	/**
	 * 设置地图的双击放大操作是否有效
	 * @param doubleTapEnable 是否有效
	 */
	public void setDoubleTapEnable(boolean doubleTapEnable) {
		gestureController.setDoubleTapEnabled(doubleTapEnable);
	}
	
	/**
	 * 获取长按操作是否有效
	 * @return 是否有效
	 */
	public boolean isLongPressEnable() {
		return gestureController.isLongPressEnabled();
	}
	
	
	/**
	 * 设置地图的长按操作是否有效
	 * @param longPressEnable 是否有效
	 */
	public void setLongPressEnable(boolean longPressEnable) {
		gestureController.setLongPressEnabled(longPressEnable);
	}
	
	/**
	 * 获取当前显示的建筑物ID
	 * @return 当前显示的建筑物ID
	 */
	public String getCurrentBuildingId() {
		// Read from the native core each call, not cached.
		return IMJniWrapper.jniGetCurrentBuildingId();
	}
	
	public void setRequestValid(boolean valid){
		requestValid = valid;
	}

	// 请求有效时切换为连续渲染
	public void startRendering() {
		
		// Once switched to continuous mode, nothing in this class sets RENDERMODE_WHEN_DIRTY
		// again.
		if (requestValid){
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			renderer.setMapState(1);
			renderer.markViewReady();
		}
	}
	
	public void resetGestures() {
		gestureController.notifyMapChanged();
	}

	public void refreshMap(){
		gestureController.refreshMap();
	}

	/**
	 * 注册地图事件回调
	 * @param mapEventListener
	 */
	public void setMapEventListener(IMMapEventListener mapEventListener) {
		// The listener is registered with both the gesture side and the renderer, so each can
		// report its own events.
		gestureController.setMapEventListener(mapEventListener);
		renderer.setEventListener(mapEventListener);
	}

	/**
	 * 设置手势过程中绘图比例尺等变化的回调
	 * @param viewChangedCallBack
	 */
	public void setPlottingScaleViewCallBack(IMMapViewChangedCallBack viewChangedCallBack) {
		// This callback is separate from the render callback set in the constructor, which keeps
		// driving startRendering.
		gestureController.setPlottingScaleCallback(viewChangedCallBack);
	}
	
	/**
	 * 获取当前地图选中的POI
	 * @return 当前选中的POI
	 */
	public String getCurrentSelectSourceId() {
		return gestureController.getSelectedPoi();
	}
	/**
	 * 设置指南针回调
	 * @param compassViewCallBack
	 */
	public void setCompassViewCallBack(IMMapViewChangedCallBack compassViewCallBack) {
		
		// The compass callback is stored as the controller's extra callback.
		gestureController.setExtraCallback(compassViewCallBack);
	}
}
