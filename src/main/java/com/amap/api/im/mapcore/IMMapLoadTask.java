/*
 * Loads one building's indoor map and then refreshes its data from the network. doInBackground
 * loads the local building data, stopping native search first. On success it posts a floor-list
 * refresh and a load-success notice to Handlers and asks the GL map view callback to draw. In
 * every case it then posts a download request. The download listener's outcome triggers a second
 * load, draw and notification in handleDownloadOver. mIMTaskStatus moves from WAITING to
 * PROCESSING to COMPLETE, and the three view callbacks must be set before execution for the
 * refreshes to reach any view.
 */
package com.amap.api.im.mapcore;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.amap.api.im.task.IMTaskStatus;
import com.amap.api.im.data.IMDataManager;
import com.amap.api.im.listener.DownloadStatusCode;
import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.listener.IMMapLoadListener;
import com.amap.api.im.listener.IMMapViewChangedCallBack;
import com.amap.api.im.listener.MapLoadStatus;
import com.amap.api.im.util.IMLog;
import com.amap.api.im.view.IndoorMapView;
import com.amap.api.im.view.MapRenderer;

import java.lang.ref.WeakReference;

public class IMMapLoadTask extends AsyncTask<String, Float, String> {
	private static final double DOWNLOAD_RATIO = 0.8;
	private static final double MAP_LOAD_RATIO = 0.2;

	private String mBuildingId = "";
	private int mFloorNo = 0;
	private IMMapLoadListener mMapLoadListener = null;
	private Context mContext = null;
	private IMDataManager mDataManager = null;

	private boolean mIsDownloaded = false;
	/**
	 * Replaced by whatever the download listener reports; getDownloadErrorStatus maps it to a
	 * MapLoadStatus when the download fails.
	 */
	private DownloadStatusCode mDownloadStatus = DownloadStatusCode.NETWORK_OR_URL_ERROR;

	private float mDownloadProgress = 0.0f;

	private IndoorMapView mIndoorGLMapView = null;

	private IMMapViewChangedCallBack mFloorListViewCallBack = null;
	private IMMapViewChangedCallBack mPlottingScaleViewCallBack = null;
	private IMMapViewChangedCallBack mIndoorGLMapViewCallBack = null;

	/**
	 * -1 means no local load has run yet; it holds the DataLoadResult code of the load made in
	 * doInBackground.
	 */
	private int mLoadStatus = -1;

	private IMTaskStatus mIMTaskStatus;

	public IMMapLoadTask(Context context, String buildingId, int floorNo, IMMapLoadListener listener) {
		mContext = context;
		mBuildingId = buildingId;
		mFloorNo = floorNo;
		mMapLoadListener = listener;
		mIMTaskStatus = IMTaskStatus.WAITING;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mIMTaskStatus = IMTaskStatus.PROCESSING;
		mLoadStatus = -1;

		IMLog.logd("#######" + mBuildingId + ", id:" + Thread.currentThread().getId());
	}

	@Override
	protected String doInBackground(String... params) {
		// The building id passed to execute replaces the one given to the constructor, so execute
		// needs at least one argument.
		mBuildingId = params[0];
        // Native search is set to stopped before the building data is loaded.
        IMJniWrapper.jniSetupSearchStop(true);
		IMLog.logd("#######before loadStatus:");
		mLoadStatus = loadMap(mBuildingId, mFloorNo);
		IMLog.logd("#######loadStatus:" + mLoadStatus);
		if (DataLoadResult.LOAD_OK.getValue() == mLoadStatus) {
			// This runs on the worker thread, so the floor list refresh and the success notice are
			// posted to Handlers on the thread that built this task; drawMap, by contrast, is
			// called here directly.
			mFloorSwitchHandler.sendEmptyMessage(0);
			drawMap(DataLoadResult.LOAD_OK.getValue() == mLoadStatus);
			if (mMapLoadListener != null) {
				mMapStatusNotifyHandler.sendEmptyMessage(0);
			}
		}

		// Reached whether or not the local load succeeded, so the listener may get
		// onMapLoadSuccess once here and again after a successful download.
		handleMapData(mBuildingId, mLoadStatus);

		return "";
	}

	private int loadMap(final String buildingId, final int floorNo) {
		int loadStatus = IMDataManager.getInstance().loadBuildingData(buildingId, floorNo);
		if (DataLoadResult.LOAD_OK.getValue() == loadStatus) {
			// The native data has changed, so the renderer is flagged to rebuild its textures.
			MapRenderer.setTexturesDirty(true);
		}

		return loadStatus;
	}

	private int handleMapData(String buildingId, int loadStatus) {

		// 无论加载结果如何，每次都去进行更新
		boolean forcedUpdate = false;
		// Both branches set forcedUpdate to true, so the download request below is always posted
		// and ret stays 0.
		if (loadStatus == DataLoadResult.LOAD_OK.getValue()) {
			forcedUpdate = true;
		} else {
			forcedUpdate = true;
		}

		mDataManager = IMDataManager.getInstance();
		int ret = 0;
		if (forcedUpdate) {
			// 发到主线程去下载
			mMapDownloadHandler.sendEmptyMessage(0);
		}

		return ret;
	}

	@Override
	protected void onProgressUpdate(Float... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	/**
	 * On DOWNLOAD_SUCCESS the freshly downloaded data is loaded again. If that load fails, the
	 * listener gets MAP_LOCAL_LOAD_ERROR and the floor list, ruler and draw are skipped. On a
	 * failed download, failure is reported only when the earlier local load also failed, so a map
	 * already shown from local data is left without an error.
	 */
	private void handleDownloadOver(DownloadStatusCode statusCode) {
		if (statusCode == DownloadStatusCode.DOWNLOAD_SUCCESS) {
			int loadStatus = loadMap(mBuildingId, mFloorNo);
			if (loadStatus != DataLoadResult.LOAD_OK.getValue()) {
				if (mMapLoadListener != null) {
					mMapLoadListener.onMapLoadFailure(MapLoadStatus.MAP_LOCAL_LOAD_ERROR);
				}
				mIMTaskStatus = IMTaskStatus.COMPLETE;
				return;
			}
			drawMap(loadStatus == DataLoadResult.LOAD_OK.getValue());
			// /刷新楼层索引
			refreshFloorIndexList();
			if (mMapLoadListener != null) {
				mMapLoadListener.onMapLoadSuccess();
			}
			// /刷新比例尺
			IMLog.logd("####### ------------  drawScaleRuler ,pre");
			refreshScaleRuler();

		} else {
			if (mMapLoadListener != null && DataLoadResult.LOAD_OK.getValue() != mLoadStatus) {
				MapLoadStatus errorCode = getDownloadErrorStatus();
				mMapLoadListener.onMapLoadFailure(errorCode);
			}
		}
		mIMTaskStatus = IMTaskStatus.COMPLETE;
	}

	/**
	 * For example, LBS_SERVER_ERROR maps to LBS_SERVER_ERROR, while any code other than the three
	 * checked, including DOWNLOAD_SUCCESS, yields UNKONWN_ERROR.
	 */
	private MapLoadStatus getDownloadErrorStatus() {
		MapLoadStatus errorStatus = MapLoadStatus.UNKONWN_ERROR;
		if (mDownloadStatus == DownloadStatusCode.BUILDING_ID_ERROR) {
			errorStatus = MapLoadStatus.BUILDING_ID_ERROR;
		} else if (mDownloadStatus == DownloadStatusCode.NETWORK_OR_URL_ERROR) {
			errorStatus = MapLoadStatus.NETWORK_OR_URL_ERROR;
		} else if (mDownloadStatus == DownloadStatusCode.LBS_SERVER_ERROR) {
			errorStatus = MapLoadStatus.LBS_SERVER_ERROR;
		}

		return errorStatus;
	}

	private void refreshFloorIndexList() {
		if (mFloorListViewCallBack != null) {
			mFloorListViewCallBack.onMapViewChangedCallBack(null);
		}
	}

	private void refreshScaleRuler() {
		if (mPlottingScaleViewCallBack != null) {
			mPlottingScaleViewCallBack.onMapViewChangedCallBack(null);
		}
	}

	@Override
	protected void onCancelled(String result) {
		super.onCancelled(result);
		mIMTaskStatus = IMTaskStatus.COMPLETE;
		IMLog.logd("#######" + mBuildingId + ", id:" + Thread.currentThread().getId());
	}

	/**
	 * Records the reported status before handleDownloadOver reads it through
	 * getDownloadErrorStatus; progress is only logged.
	 */
	private IMDataDownloadListener mDataDownloadListener = new IMDataDownloadListener() {
		@Override
		public void onDownloadSuccess(String buildingId) {
			IMLog.logd("#######-------- downloadsuccess:" + buildingId + ", id:" + Thread.currentThread().getId());
			mDownloadStatus = DownloadStatusCode.DOWNLOAD_SUCCESS;
			handleDownloadOver(DownloadStatusCode.DOWNLOAD_SUCCESS);
		}

		@Override
		public void onDownloadFailure(String buildingId, DownloadStatusCode errorCode) {
			IMLog.logd("#######-------- downloadfailure:" + buildingId + ", errorCode:" + errorCode + ", id:"
					+ Thread.currentThread().getId());
			mDownloadStatus = errorCode;
			handleDownloadOver(errorCode);
		}

		@Override
		public void onDownloadProgress(String buildingId, float progress) {
			IMLog.logd("#######-------- downloadbuilding:" + buildingId + ", progress:" + progress + ", id:"
					+ Thread.currentThread().getId());
		}
	};

	/**
	 * Created during construction with the no-argument Handler constructor, so each one is bound
	 * to the Looper of the thread that constructs the task, and messages sent from doInBackground
	 * run on that thread.
	 */
	private final MapDownloadHandler mMapDownloadHandler = new MapDownloadHandler(this);
	private final FloorSwitchHandler mFloorSwitchHandler = new FloorSwitchHandler(this);
	private final MapStatusNotifyHandler mMapStatusNotifyHandler = new MapStatusNotifyHandler(this);

	private static class MapDownloadHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep the task reachable.
		 */
		private final WeakReference<IMMapLoadTask> mParent;

		public MapDownloadHandler(IMMapLoadTask parent) {
			super();
			mParent = new WeakReference<IMMapLoadTask>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			IMMapLoadTask parent = mParent.get();
			// Starts the building download, passing the task's listener so the result comes back
			// to handleDownloadOver.
			parent.mDataManager.downloadBuildingData(parent.mContext, parent.mBuildingId, parent.mDataDownloadListener);
		}
	}

	private static class FloorSwitchHandler extends Handler {
		private final WeakReference<IMMapLoadTask> mParent;

		public FloorSwitchHandler(IMMapLoadTask parent) {
			super();
			mParent = new WeakReference<IMMapLoadTask>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			IMMapLoadTask parent = mParent.get();
			parent.refreshFloorIndexList();
		}
	}

	private static class MapStatusNotifyHandler extends Handler {
		private final WeakReference<IMMapLoadTask> mParent;

		public MapStatusNotifyHandler(IMMapLoadTask parent) {
			super();
			mParent = new WeakReference<IMMapLoadTask>(parent);
		}

		@Override
		public void handleMessage(Message msg) {
			IMMapLoadTask parent = mParent.get();
			if (parent.mMapLoadListener != null) {
				parent.mMapLoadListener.onMapLoadSuccess();
			}
		}
	}

	private void drawMap(boolean isLoadOk) {
		if (mIndoorGLMapViewCallBack != null) {
			mIndoorGLMapViewCallBack.onMapViewChangedCallBack(isLoadOk);
		}
	}

	// JNI load data buiding result status
	private enum DataLoadResult {
		LOAD_OK(0), // 加载成功
		LOAD_NO_BUILDING(1), // 没有建筑物
		LOAD_NO_CACHE_DATA(2), // 没有CACHE文件
		LOAD_ERROR(3);// 其他加载错误

		private final int value;

		DataLoadResult(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	// 设置浮层见面之间的回调
	public void setFloorListViewCallBack(IMMapViewChangedCallBack floorListViewCallBack) {
		this.mFloorListViewCallBack = floorListViewCallBack;
	}

	// 设置比例尺回调
	public void setPlottingRulerViewCallBack(IMMapViewChangedCallBack plottingRulerViewCallBack) {
		// A null argument is ignored, keeping any earlier ruler callback, whereas the other two
		// setters store null as given.
		if (plottingRulerViewCallBack != null) {
			this.mPlottingScaleViewCallBack = plottingRulerViewCallBack;
		}
	}

	/**
	 * Read by callers to tell whether this task is waiting, running or finished, including after
	 * cancellation.
	 */
	public IMTaskStatus getDownloadTaskStatus() {
		return mIMTaskStatus;
	}

	public void setIndoorGLMapViewCallBack(IMMapViewChangedCallBack indoorGLMapViewCallBack) {
		this.mIndoorGLMapViewCallBack = indoorGLMapViewCallBack;
	}
}
