/*
 * Hosts an indoor map as a support Fragment: a RelativeLayout holds a GL map view with overlay
 * controls for floors, logo, zoom, compass and scale bar stacked above it. Most public methods
 * pass their work to static native calls on IMJniWrapper, to MapRenderer, to IMDataManager or to
 * IMAssetsManager, and then ask the map view to redraw. onCreate must run before onCreateView,
 * because the overlays are wired to the map view it creates. Any method that touches an overlay
 * field needs onCreateView to have run first, since those fields stay null until then. Angles are
 * in degrees on the public side and in radians on the native side.
 */
package com.amap.api.im.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.amap.api.im.data.IMDataManager;
import com.amap.api.im.data2.TaskState;
import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.listener.IMMapLoadListener;
import com.amap.api.im.mapcore.IMPoint;
import com.amap.api.im.util.IMAssetsManager;
import com.amap.api.im.util.IMUtils;
import com.amap.im.demo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is its own click and long-click listener, so the zoom buttons and the compass all
 * go through onClick and onLongClick.
 */
public class IMIndoorMapFragment extends Fragment implements OnClickListener, OnLongClickListener {

	/**
	 * Caches the built view tree, so repeated onCreateView calls return the same tree instead of
	 * building a new one.
	 */
	private View mRootView = null;
	private RelativeLayout mMainFrameLayout = null;

	private IMIndoorGLMapView mIndoorGLMapView = null;
	private View mZoomView = null;
	private IMFloorListView mFloorListView = null;
	private ImageView mLocationView = null;
	private CompassView mCompassView = null;
	/**
	 * The scale-bar overlay; loadMap also passes it to the load task through setRenderer.
	 */
	private MapChangeListener mPlottingScaleView = null;

	private RelativeLayout mFloorLayout = null;
	private RelativeLayout mZoomLayout = null;
	private RelativeLayout mLocatingLayout = null;
	private RelativeLayout mAmapLogoLayout = null;
	private RelativeLayout mCompassLayout = null;
	private RelativeLayout mPlottingScaleLayout = null;
	
	
	
	private String mBuildingId = null;

	/**
	 * The most recent load task; loadMap uses its state to allow only one load at a time.
	 */
	private BuildingLoadTask mMapLoadTask = null;
	
	private IMMapLoadListener mMapLoadListener = null;
	/**
	 * Kept here so the zoom buttons can report scale events; gestures report through the copy
	 * handed to the map view.
	 */
	private IMMapEventListener mMapEventListener = null;
	
	/**
	 * Factors passed to jniMapScale: 2 doubles the scale and 0.5 halves it, so one zoom in
	 * followed by one zoom out returns to the start.
	 */
	private static final float ZOOM_IN_VALUE = 2F;
	private static final float ZOOM_OUT_VALUE = 0.5F;

	private float mLastRotate = 0;

	public IMIndoorMapFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mFloorListView == null) {
		}
		// The returned instance is not kept; later methods fetch the manager again through
		// getInstance.
		IMDataManager.getInstance();
		// Created here rather than in onCreateView so the overlay setup and the public setters
		// have a map view to bind to.
		mIndoorGLMapView = new IMIndoorGLMapView(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only the first call builds the tree; later calls return the cached mRootView.
		if (mRootView == null) {

			// Stops the soft keyboard from resizing the window, so the map view keeps its size
			// when the keyboard appears.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

			// The layout's root must be an IMFloorListView or this cast throws; attachToRoot is
			// false so the view can be wrapped in its own layout below.
			mFloorListView = (IMFloorListView) inflater.inflate(R.layout.layout_indoor_floor, container, false);
			mZoomView = inflater.inflate(R.layout.indoor_zoom, container, false);

			mMainFrameLayout = new RelativeLayout(getActivity());

			// Added first because RelativeLayout draws children in the order they are added, which
			// keeps every overlay on top of the map.
			mMainFrameLayout.addView(mIndoorGLMapView);

			// Each init method adds one overlay to mMainFrameLayout and assumes that layout and
			// mIndoorGLMapView already exist.
			setSwitchFloorToolBar();
			initAmapLogo();
			initZoomView();
			initCompass();
			initPlottingScale();

			mRootView = mMainFrameLayout;
		}

		return mRootView;
	}


	/**
	 * Places the floor list at the bottom left, 100dp up so it clears the scale bar, and links it
	 * to the map view so floor taps reach the map.
	 */
	private void setSwitchFloorToolBar() {
		mFloorListView.setIndoorGLMapView(mIndoorGLMapView);
		mFloorLayout = new RelativeLayout(getActivity());
		LayoutParams bl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		bl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		bl.bottomMargin = dpToPx(getActivity(), 100);
		bl.leftMargin = dpToPx(getActivity(), 5);
		mFloorLayout.setLayoutParams(bl);
		mFloorLayout.addView(mFloorListView);
		mMainFrameLayout.addView(mFloorLayout, bl);

	}

	/**
	 * Pins the logo to the bottom-right corner; the zoom buttons sit 20dp above the same corner.
	 */
	private void initAmapLogo() {
		mAmapLogoLayout = new RelativeLayout(getActivity());
		LayoutParams al = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		al.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		al.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		al.rightMargin = dpToPx(getActivity(), 5);

		mAmapLogoLayout.setLayoutParams(al);
		ImageView imageView = new ImageView(getActivity());
		imageView.setImageResource(R.drawable.amap_logo);
		mAmapLogoLayout.addView(imageView);
		mMainFrameLayout.addView(mAmapLogoLayout, al);
	}

	private void initZoomView() {
		mZoomLayout = new RelativeLayout(getActivity());
		LayoutParams zl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		zl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		zl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		zl.bottomMargin = dpToPx(getActivity(), 20);
		mZoomLayout.setLayoutParams(zl);
		mZoomLayout.addView(mZoomView);
		mMainFrameLayout.addView(mZoomLayout, zl);

		mZoomView.findViewById(R.id.btn_zoomout).setOnClickListener(this);
		mZoomView.findViewById(R.id.btn_zoomin).setOnClickListener(this);

	}

	/**
	 * Places the compass at the top left, 60dp down. The map view gets a reference to it, and a
	 * tap or long press on it resets the map through onClick and onLongClick.
	 */
	private void initCompass() {

		mCompassLayout = new RelativeLayout(getActivity());
		LayoutParams cl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cl.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		cl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		cl.topMargin = dpToPx(getActivity(), 60);
		cl.leftMargin = dpToPx(getActivity(), 5);
		mCompassLayout.setLayoutParams(cl);

		mCompassView = new CompassView(getActivity());
		mCompassView.setImageResource(R.drawable.compass);

		mIndoorGLMapView.setCompassView(mCompassView);
		mCompassLayout.addView(mCompassView);
		mMainFrameLayout.addView(mCompassLayout, cl);

		mCompassView.setOnClickListener(this);
		mCompassView.setOnLongClickListener(this);
	}

	

	

	/**
	 * Puts the scale bar at the bottom left, 50dp in, and links it to the map view; invalidate
	 * asks for a first draw.
	 */
	private void initPlottingScale() {

		mPlottingScaleLayout = new RelativeLayout(getActivity());
		mPlottingScaleView = new MapChangeListener(getActivity());
		mIndoorGLMapView.setPlottingScaleView(mPlottingScaleView);

		LayoutParams pl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		pl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		pl.bottomMargin = dpToPx(getActivity(), 10);
		pl.leftMargin = dpToPx(getActivity(), 50);
		mPlottingScaleLayout.setLayoutParams(pl);
		mPlottingScaleLayout.addView(mPlottingScaleView);
		mMainFrameLayout.addView(mPlottingScaleLayout, pl);

		mPlottingScaleView.invalidate();
	}

	private int dpToPx(Context context, float dp) {
		// Scales by display density and truncates: at density 2.0, 100dp gives 200px; at density
		// 2.5, 5dp gives 12.5 and becomes 12.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * 获取当前旋转角度
	 */
	public float getMapRotation() {
		float mapRotate = IMJniWrapper.jniGetMapRotate();
		// The native value is in radians and is turned into degrees for callers.
		mapRotate = IMUtils.radianToDegree(mapRotate);
		return mapRotate;
	}
	
	/**
	 * 获取当前俯角
	 */
	public float getMapIncline() {
		float mapIncline = IMJniWrapper.jniGetMapIncline();
		// Radians to degrees: a native value of π/2 returns 90.
		return (float) (mapIncline / Math.PI * 180);
	}

	private void resetScale() {
		mPlottingScaleView.refresh();
	}

	private void resetCompass() {
		mCompassView.rotateTo(0, true);
	}

	/**
	 * Resets rotation, incline, scale and translation on the native side, then updates the scale
	 * bar and the compass to match.
	 */
	public void resetMap() {
		resetMapRotate();
		resetMapIncline();
		resetMapScale();
		resetMapTranslate();
		resetScale();
		resetCompass();
		refreshMapAnimated();
	}
	
	public void resetMapRotate() {
		IMJniWrapper.jniSetMapRotate(0);
		resetCompass();
		refreshMapAnimated();
	}
	
	/**
	 * 设置旋转角度
	 * @param rotate 方向，单位为度
	 */
	public void setMapRotate(float rotate) {
		// Degrees to radians for the native call, so 90 becomes about 1.5708. The compass gets the
		// degrees cast to int, so 45.7 shows as 45.
		float r = (float) (rotate * Math.PI / 180);
		IMJniWrapper.jniSetMapRotate(r);
		mCompassView.updateAngle((int) rotate, true);
		refreshMapAnimated();
	}
	
	public void resetMapTranslate() {
		// Zero x, y and third component put the view back at its origin.
		IMJniWrapper.jniSetMapTranslate(0, 0, 0);
		refreshMapAnimated();
	}
	
	/**
	 * 设置地图视角中心点的位置
	 * @param transX 屏幕坐标系X，像素单位
	 * @param transY 屏幕坐标系Y，像素单位
	 */
	public void setMapTranslate(float transX, float transY) {
		IMJniWrapper.jniSetMapTranslate(transX, transY, 0);
		refreshMapAnimated();
	}
	
	public void resetMapScale() {
		// A scale of 1 is the reset value; the scale bar is refreshed to match.
		IMJniWrapper.jniSetMapScale(1);
		resetScale();
		refreshMapAnimated();
	}
	
	/**
	 * 设置地图的显示比例
	 * @param mapScale 比例，浮点
	 */
	public void setMapScale(float mapScale) {
		IMJniWrapper.jniSetMapScale(mapScale);
		resetScale();
		refreshMapAnimated();
	}
	
	public void resetMapIncline() {
		IMJniWrapper.jniSetMapIncline(0);
		refreshMapAnimated();
	}
	
	/**
	 * 设置地图的俯仰角度
	 * @param incline 角度，浮点型
	 */
	public void setMapIncline(float incline) {
		// Degrees to radians: an incline of 30 becomes about 0.5236.
		float r = (float) (incline * Math.PI / 180);
		IMJniWrapper.jniSetMapIncline(r);
		refreshMapAnimated();
	}

	@Override
	public void onClick(View v) {
		// Zoom buttons are matched by resource id and the compass by identity; each zoom also
		// refreshes the scale bar.
		if (v.getId() == R.id.btn_zoomout) {
			zoomOut();
			mPlottingScaleView.refresh();
		} else if (v.getId() == R.id.btn_zoomin) {
			zoomIn();
			mPlottingScaleView.refresh();
		} else if (v == mCompassView) {
			// A tap on the compass resets rotation and incline but keeps scale and translation; a
			// long press resets them all through resetMap.
			resetMapRotate();
			resetMapIncline();
			resetScale();
			resetCompass();
			refreshMapAnimated();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == mCompassView) {
			resetMap();
			refreshMapAnimated();
		}
		// Returning false leaves the long press unconsumed, so Android can also deliver a click on
		// release, which runs the compass branch of onClick.
		return false;
	}

	public void zoomIn() {
		// Zooms about the view's centre in pixels: a 1080x1920 view gives (540, 960).
		PointF p = new PointF(mIndoorGLMapView.getWidth() / 2f, mIndoorGLMapView.getHeight() / 2f);
		// Each press doubles the scale around the map view's centre, and zoom out halves it. Two
		// presses of zoom in give 4x.
		IMJniWrapper.jniMapScale(p.x, p.y, ZOOM_IN_VALUE);
		refreshMapAnimated();
		// Reports begin and end back to back, so listeners see a button zoom the same way they see
		// a finished scale gesture.
		if (mMapEventListener != null) {
			mMapEventListener.onScaleBegin();
			mMapEventListener.onScaleEnd();
		}
	}

	public void zoomOut() {
		PointF p = new PointF(mIndoorGLMapView.getWidth() / 2f, mIndoorGLMapView.getHeight() / 2f);
		IMJniWrapper.jniMapScale(p.x, p.y, ZOOM_OUT_VALUE);
		refreshMapAnimated();
		if (mMapEventListener != null) {
			mMapEventListener.onScaleBegin();
			mMapEventListener.onScaleEnd();
		}
	}
	
	public void switchFloorByFloorNo(int floorNo) {
		// Sets the floor in the renderer, marks it in the floor list, and then redraws.
		MapRenderer.setCurrentFloor(floorNo);
		mFloorListView.selectFloor(floorNo);
		refreshMap();
	}

	@Override
	public void onPause() {
		super.onPause();
		mIndoorGLMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mIndoorGLMapView.onResume();
	}

	/**
	 * Detects is OpenGL ES 2 is available on the system.. This method can be
	 * used to determine if the application can use GLES20 APIs.
	 * 
	 * @return {@code true} if OpenGL ES 2 is available, {@code false} if it's
	 *         not.
	 */
	public static boolean isSupportsOpenGlEs2(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0; a
		// device that looks like an emulator passes whatever it reports.
		return configurationInfo.reqGlEsVersion >= 0x20000 || isProbablyEmulator();
	}

	private static boolean isProbablyEmulator() {
		// Needs API level 15 or higher, plus a fingerprint or model string that matches a common
		// emulator value.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86"));
	}

	/**
	 * 选择检索结果
	 * @param featureId 框图id
	 */
	public void selectSearchResult(String featureId) {
		// Wraps the single id in a list and uses the same renderer call as selectSearchResultList.
		List selectList = new ArrayList();
		selectList.add(featureId);
		MapRenderer.setSearchResults(selectList);
		mIndoorGLMapView.startRendering();
	}

	public void selectFeature(String featureId) {
		MapRenderer.setSelectedFeature(featureId);
		mIndoorGLMapView.startRendering();
	}
	
	public void selectFeatureList(List featureIdList) {
		MapRenderer.setSelectedFeatures(featureIdList);
		mIndoorGLMapView.startRendering();
	}
	
	public void selectSearchResultList(List featureIdList) {
		MapRenderer.setSearchResults(featureIdList);
		mIndoorGLMapView.startRendering();
	}
	
	/**
	 * 高亮显示
	 * @param featureId 框图id
	 */
	public void setFeatureHighlight(String featureId) {
		// Wraps the single id in a list for the list-based native highlight call.
		List list = new ArrayList();
		list.add(featureId);
		IMJniWrapper.jniSetFeatureHighlight(list);
		refreshMap();
	}
	
	public void setFeatureHighlight(List featureIdList) {
		IMJniWrapper.jniSetFeatureHighlight(featureIdList);
		refreshMap();
	}
	
	/**
	 * The direction is in degrees and goes through setMapRotate, which also turns the compass.
	 */
	public void setCoordinateDirect(float direct) {
		setMapRotate(direct);
	}
	
	public void setCoordinateCenter(double x, double y, int floor) {
		int currentFloorNo = IMJniWrapper.jniGetCurrentFloorNo();
		// Switches floor only when the target differs from the native current floor, so the floor
		// list and renderer are updated only on a real change.
		if(currentFloorNo != floor) {
			switchFloorByFloorNo(floor);
		}
		IMJniWrapper.jniSetLocationCenter(x, y);
		refreshMap();
	}
	
	public void setScreenPointCenter(double x, double y) {
		IMJniWrapper.jniSetScreenCenter(x, y);
		refreshMap();
	}
	
	public void setFeatureCenter(String featureId) {
		IMJniWrapper.jniSetFeatureCenter(featureId);
		refreshMap();
	}
	
	public void setFeatureCenter(List featureList) {
		// A null or empty list returns at once, with no native call and no redraw.
		if(featureList == null || featureList.size() == 0) {
			return;
		}
		
		// ids are joined with ';' for the native call
		String featuresId = "";
		Iterator it = featureList.iterator();
		while(it.hasNext()) {
			String tempId = (String) it.next();
			featuresId += tempId + ";";
		}
		// Drops the trailing separator: ["a", "b"] builds "a;b;" and becomes "a;b".
		featuresId = featuresId.substring(0, featuresId.length() - 1);
		IMJniWrapper.jniSetFeatureCenter(featuresId);
		refreshMap();
	}
	
	/**
	 * 设置数据下载文件存储的目录
	 */
	public void setDataPath(String path) {
		IMDataManager.getInstance().setDataPath(path);
	}
	public String getDataPath() {
		return IMDataManager.getInstance().getDataPath();
	}
	
	public boolean loadMap(String buildingId, IMMapLoadListener listener) {
		// Loads floor 0 by default.
		return loadMap(buildingId, 0, listener);
	}

	/**
	 * 异步进行地图加载，加载结果返回给mMapLoadListener，加载成功后<br>
	 * 即可执行其他操作
	 * 
	 * @return 当地图加载过程中，再次调用该方法会返回false，且不会执行后续操作
	 */
	public boolean loadMap(String buildingId, int floorNo, IMMapLoadListener listener) {

		// A new load is refused while a task exists in any state other than COMPLETE. The first
		// call, with no task yet, always passes.
		if (mMapLoadTask != null && mMapLoadTask.getTaskState() != TaskState.COMPLETE) {
			return false;
		}
		// The listener is stored before the task is built, so the task gets the listener for this
		// call.
		this.mMapLoadListener = listener;
		mMapLoadTask = new BuildingLoadTask(getActivity(), buildingId, floorNo, mMapLoadListener);
		// The task gets the map view, floor list and scale bar. If onCreateView has not run yet,
		// the floor list it receives is still null.
		mMapLoadTask.setMapView(mIndoorGLMapView);
		mMapLoadTask.setFloorListView(mFloorListView);
		mMapLoadTask.setRenderer(mPlottingScaleView);
		// The building id goes both to the constructor and to execute.
		mMapLoadTask.execute(buildingId);
		return true;
	}

	/**
	 * 刷新地图
	 */
	public void refreshMap() {
		// Uses requestRender on the map view, the path most data and overlay changes take after a
		// native update.
		mIndoorGLMapView.requestRender();
	}
	
	public void refreshMapAnimated() {
		// Uses startRendering, the path that view transforms, zoom and selection changes take.
		mIndoorGLMapView.startRendering();
	}

	/**
	 * 地图手势开关
	 * 
	 * @param enable 设置是否可用
	 */
	public void setGestureEnable(boolean enable) {
		mIndoorGLMapView.setGestureEnable(enable);
	}

	public boolean isGestureEnable() {
		return mIndoorGLMapView.isGestureEnable();
	}

	public void setMapInclineEnable(boolean enable) {
		mIndoorGLMapView.setShoveGestureEnable(enable);
	}

	public boolean isMapInclineEnable() {
		return mIndoorGLMapView.isShoveGestureEnable();
	}

	public boolean isMapRotateEnable() {
		return mIndoorGLMapView.isRotateEnable();
	}

	public void setMapRotateEnable(boolean enableRotate) {
		mIndoorGLMapView.setRotateEnable(enableRotate);
	}

	public boolean isMapScaleEnable() {
		return mIndoorGLMapView.isScaleEnable();
	}

	public void setMapScaleEnable(boolean enableScale) {
		mIndoorGLMapView.setScaleEnable(enableScale);
	}

	public boolean isMapTranslateEnable() {
		return mIndoorGLMapView.isTranslateEnable();
	}

	public void setMapTranslateEnable(boolean enableTranslate) {
		mIndoorGLMapView.setTranslateEnable(enableTranslate);
	}

	public boolean isMapSingleTapEnable() {
		return mIndoorGLMapView.isSingleTapEnable();
	}

	public void setMapSingleTapEnable(boolean enable) {
		mIndoorGLMapView.setSingleTapEnable(enable);
	}

	public boolean isMapDoubleTapEnable() {
		return mIndoorGLMapView.isDoubleTapEnable();
	}

	public void setMapDoubleTapEnable(boolean enable) {
		mIndoorGLMapView.setDoubleTapEnable(enable);
	}

	public boolean isMapLongPressEnable() {
		return mIndoorGLMapView.isLongPressEnable();
	}

	public void setMapLongPressEnable(boolean enable) {
		mIndoorGLMapView.setLongPressEnable(enable);
	}

	/**
	 * 设置定位点位置
	 * @param floor 楼层
	 * @param accuracy 精度
	 * @param heading 方向
	 */
	public void setLocatingPosition(double x, double y, int floor, double accuracy, double heading) {
		IMJniWrapper.jniSetLocatingPosition(x, y, floor, accuracy, heading);
		refreshMap();
	}
	
	public void clearLocatingPosition() {
		IMJniWrapper.jniClearLocatingPosition();
		refreshMap();
	}

	public List getCurrentFloorInfoList() {
		// Looks up floors by the building id held on the native side, not the one in
		// IMDataManager.
		return IMJniWrapper.getCurrentFloorInfoList(IMJniWrapper.jniGetCurrentBuildingId());
	}

	public void setMapEventListener(IMMapEventListener listener) {
		this.mMapEventListener = listener;
		// Kept here for the zoom buttons and also given to the map view for gesture events.
		mIndoorGLMapView.setMapEventListener(listener);
	}

	public String getCurrentBuildingId() {
		// Taken from IMDataManager, so it can differ from the native building id used by
		// getCurrentFloorInfoList.
		return IMDataManager.getInstance().getCurrentBuildingId();
	}
	
	public int getCurrentFloorNo() {
		return IMDataManager.getInstance().getCurrentFloorNo();
	}
	


	public void clearAllData() {
		IMDataManager.getInstance().clearAllData();
	}
	
	public void clearData(String buildingId) {
		IMDataManager.getInstance().clearData(buildingId);
	}

	/**
	 * 获取放大倍数
	 */
	public double getScaleUnit() {
		// Read directly from the native layer on each call.
		double scaleUnit = IMJniWrapper.jniGetScaleUnit();
		return scaleUnit;
	}
	
	public double getPlottingScaleLength() {
		return mPlottingScaleView.getPlottingScaleLength();
	}
	
	/**
	 * 获取当前选择显示的比例（例：1500km）中的数字
	 */
	public int getPlottingScaleNumber() {
		return mPlottingScaleView.getPlottingScaleNumber();
	}
	
	/**
	 * 获取当前选择显示的比例（例：1500km）中的单位
	 */
	public String getPlottingScaleUnit() {
		return mPlottingScaleView.getPlottingScaleUnit();
	}
	
	public void setPlottingScaleUnit(String unit) {
		mPlottingScaleView.setPlottingScaleUnit(unit);
	}
	
	public void hideAmapLogo() {
		// Visibility is set on the wrapping layout, not the inner view. Like the other show and
		// hide methods, it needs onCreateView to have created that layout.
		mAmapLogoLayout.setVisibility(View.GONE);
	}
	
	public void showAmapLogo() {
		mAmapLogoLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideZoomView() {
		mZoomLayout.setVisibility(View.GONE);
	}

	public void showZoomView() {
		mZoomLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideFloorView() {
		mFloorLayout.setVisibility(View.GONE);
	}

	public void showFloorView() {
		mFloorLayout.setVisibility(View.VISIBLE);
	}

	public void hideCompassView() {
		mCompassLayout.setVisibility(View.GONE);
	}

	public void showCompassView() {
		mCompassLayout.setVisibility(View.VISIBLE);
	}
	
	public void hidePlottingScale() {
		mPlottingScaleLayout.setVisibility(View.GONE);
	}
	
	public void showPlottingScale() {
		mPlottingScaleLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * 获取用来设置style样式的存放目录
	 */
	public String getStyleDirectory() {
		return IMAssetsManager.getStyleDirectory();
	}

	/**
	 * 设置用来配置style样式的存放目录
	 */
	public void setStyleDirectory(String path) {
		IMAssetsManager.setStyleDirectory(path);
	}

	/**
	 * 获取icon图片所在的目录
	 */
	public String getIconDirectory() {
		return IMAssetsManager.getIconDirectory();
	}

	/**
	 * 设置icon图片存放的目录
	 */
	public void setIconDirectory(String path) {
		IMAssetsManager.setIconDirectory(path);
	}

	public String getCurrentSelectSourceId() {
		return mIndoorGLMapView.getCurrentSelectSourceId();
	}

	

	public void clearRouteResult() {
		// Clears route data, start marker and stop marker together and then redraws once.
		IMJniWrapper.jniClearRouteData();
		IMJniWrapper.jniClearRouteStart();
		IMJniWrapper.jniClearRouteStop();
		refreshMap();
	}
	
	/**
	 * 设置导航的结果数据
	 */
	public void setRouteData(String routeData) {
		IMJniWrapper.jniSetRouteData(routeData);
		refreshMap();
	}
	
	/**
	 * 设置导航的起点标记
	 */
	public void setRouteStart(String start) {
		IMJniWrapper.jniSetRouteStart(start);
		refreshMap();
	}
	
	/**
	 * 设置导航的终点标记
	 */
	public void setRouteStop(String stop) {
		IMJniWrapper.jniSetRouteStop(stop);
		refreshMap();
	}
	
	/**
	 * 清除导航起点标记
	 */
	public void clearRouteStart() {
		IMJniWrapper.jniClearRouteStart();
		refreshMap();
	}
	
	/**
	 * 清除导航终点标记
	 */
	public void clearRouteStop() {
		IMJniWrapper.jniClearRouteStop();
		refreshMap();
	}
	
	/**
	 * 清除所有选择
	 */
	public void clearSelected() {
		IMJniWrapper.jniClearSelected();
		refreshMap();
	}
	
	/**
	 * 清除高亮
	 */
	public void clearHighlight() {
		IMJniWrapper.jniClearHighlight();
		refreshMap();
	}
	
	/**
	 * 清除所有的检索高亮
	 */
	public void clearSearchResult() {
		IMJniWrapper.jniClearSearchResult();
		refreshMap();
	}
	
	public void showLocationOnFloorView(int floor) {
		// Marks the given floor in the floor list; the map itself is not redrawn.
		mFloorListView.setLocationFLoor(floor);
	}
	
	public void clearLocationOnFloorView() {
		mFloorListView.clearLocationFloor();
	}
	
	/**
	 * 将屏幕坐标转换为经纬度
	 */
	public IMPoint convertScreenToCoordinate(double screenX, double screenY) {
		// Both conversions are done entirely by the native layer and return its IMPoint.
		return IMJniWrapper.jniConvertScreenToCoordinate(screenX, screenY);
	}
	
	/**
	 * 将经纬度转换为屏幕坐标
	 */
	public IMPoint convertCoordinateToScreen(double x, double y) {
		return IMJniWrapper.jniConvertCoordinateToScreen(x, y);
	}

	/**
	 * 获取主版本号
	 */
	public String getVersion() {
		// Read from the app's string resources through the activity, so the fragment must be
		// attached to an activity.
		return getActivity().getResources().getString(R.string.indoor_version);
	}
	
	/**
	 * 获取子版本号，包含各种数据库及接口版本号
	 */
	public String getSubVersion() {
		// Reads the asset file named version and trims surrounding whitespace.
		String version = IMAssetsManager.getAssetsFileContent(getActivity(), "version").trim();
		return version;
	}

}
