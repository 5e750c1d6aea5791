/*
 * Loads one building's indoor map off the UI thread, then has the data manager download the
 * building and reacts to the outcome. doInBackground tries the local data first; on success it
 * posts to LoadSuccessHandler and FloorInfoHandler and starts rendering, and in either case it
 * posts to DownloadHandler, which starts the download with downloadListener.
 * BuildingDownloadListener stores lastDownloadStatus and then calls onDownloadStatus, which
 * reloads when no local copy had loaded, refreshes the views and reports success or a mapped
 * failure. The map view, floor list and renderer setters must run before those paths, which use
 * the references without null checks; status goes WAITING, PROCESSING, COMPLETE.
 */
package com.amap.api.im.view;

import android.content.Context;
import android.os.AsyncTask;

import com.amap.api.im.data.IMDataManager;
import com.amap.api.im.data2.TaskState;
import com.amap.api.im.listener.DownloadStatusCode;
import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.listener.IMMapLoadListener;
import com.amap.api.im.listener.MapLoadStatus;
import com.amap.api.im.util.IMLog;

import java.util.List;

/**
 * 用于加载建筑图，使用ASYNC 异步
 */
public class BuildingLoadTask extends AsyncTask<String, Float, String> {
	
	  /**
	   * Replaced by params[0] in doInBackground; the handlers and later reloads read this field,
	   * not the constructor argument.
	   */
	  String buildingId = "";
	  /**
	   * Floor passed to loadBuildingData from doInBackground and onDownloadStatus.
	   */
	  private int floorNo = 0;
	  /**
	   * May be null; every callback site checks it before use.
	   */
	  IMMapLoadListener mapLoadListener = null;
	
	  Context context = null;
	  IMDataManager dataManager = null;
	  private boolean loading = false;

	  /**
	   * Written by BuildingDownloadListener just before it calls onDownloadStatus;
	   * getMapLoadStatus turns it into the failure reported to the listener.
	   */
	  DownloadStatusCode lastDownloadStatus = DownloadStatusCode.NETWORK_ERROR;
	  private float progress = 0;

	  // corresponding mapView
	  private IMIndoorGLMapView mapView = null;
	  private IMFloorListView floorListView = null;
	  private MapChangeListener renderer = null;
	  
	  /**
	   * Read by callers through getTaskState; set to COMPLETE on every exit of onDownloadStatus
	   * and on cancel.
	   */
	  private TaskState status;
	  
	  /**
	   * -1 means no load result yet; it is compared against LoadResultCode.LOAD_OK to choose what
	   * onDownloadStatus does.
	   */
	  int loadStatus = -1;
	  static boolean mapReady = false;
	  /**
	   * Static, so one cache thread is shared by all tasks; startCacheThread creates it only while
	   * this is null.
	   */
	  static Thread cacheThread = null;
	  static String lastLoadedBuildingId = null;
	  static String pendingBuildingId = null;
	  
	  /**
	   * Passed to the data manager by DownloadHandler; its callbacks write into this task.
	   */
	  IMDataDownloadListener downloadListener = new BuildingDownloadListener(this);
	  /**
	   * The handlers are built in the constructor, so their messages run on the looper of the
	   * thread that creates the task, not on the background thread.
	   */
	  private final DownloadHandler downloadHandler = new DownloadHandler(this);
	  private final FloorInfoHandler floorInfoHandler = new FloorInfoHandler(this);
	  private final LoadSuccessHandler loadSuccessHandler = new LoadSuccessHandler(this);
	  private final BuildingLoadHandler loadHandler = new BuildingLoadHandler(this);
	  
	  
	  public BuildingLoadTask(Context context,String buildingId,int floorNo,IMMapLoadListener mapLoadListener) {	  
		  this.context = context;
		  this.buildingId = buildingId;
		  this.floorNo = floorNo;
		  this.mapLoadListener = mapLoadListener;
		  this.status = TaskState.WAITING;
	  }

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.status = TaskState.PROCESSING;
		
		// Cleared so a result left from an earlier value cannot be taken as a fresh LOAD_OK.
		loadStatus = -1;
		 
		IMLog.logd("#######" + buildingId + ", id:" + Thread.currentThread().getId());
	} 
	  	 
	@Override
	protected String doInBackground(String... params) {
        //params presents Building ID
        // params must hold at least one element. params[0] replaces the id given to the
        // constructor.
        buildingId = params[0];
        
        //before import building data, stop search
        IMJniWrapper.jniSetupSearchStop(true);
        
		IMLog.logd("#######before loadStatus:");

		// 从本地加载建筑物
		loadStatus = loadBuildingData(buildingId,floorNo);
		IMLog.logd("#######loadStatus:" + loadStatus);
		// Only a local load that returns LOAD_OK shows the map before the download; otherwise the
		// map appears after a successful download in onDownloadStatus.
		if(LoadResultCode.LOAD_OK.getCode() == loadStatus) {
		    //notify listener of the local load
			if (mapLoadListener != null) {
			    //在主线程中回调接口
		    	loadSuccessHandler.sendEmptyMessage(0);
		    }

			//refresh floors
		    floorInfoHandler.sendEmptyMessage(0);
		    
		    //render
            refreshMapView();
		}
		
		//start remote download
		initDataManager(buildingId,loadStatus);
        
		// The result is unused; onPostExecute only calls super.
		return "";
	}
	
    /**
     * Returns the data manager's code unchanged; on LOAD_OK it also flags the building ready for
     * rendering and ensures the cache thread is running. Called from doInBackground, from
     * onDownloadStatus after a download, and from BuildingLoadHandler.
     */
    int loadBuildingData(String buildingId,int floorNo) {
		// Through the data manager, which sets up the search of a loaded building.
		int loadStatus = IMDataManager.getInstance().loadBuildingData(buildingId, floorNo);
		 
		if (LoadResultCode.LOAD_OK.getCode() == loadStatus) {
            // glmap start render with ready buildingId
		    BuildingCache.setBuildingReady(true);
		    
            //start cache thread
			startCacheThread(buildingId); 

		}		
				
		return loadStatus;
		
	}
    
    
	private void startCacheThread(String buildingId ) {
	    // buildingId must not be null here, since equals is called on it; the static id is shared
	    // with every other task.
	    if (!buildingId.equals(lastLoadedBuildingId)) {
			lastLoadedBuildingId = buildingId;
		}

	    if (cacheThread == null) {
			// Later tasks never start a second thread; they only update lastLoadedBuildingId.
			cacheThread = new Thread(new CacheRunnable(this));
			cacheThread.start();
		}
	}	
	
	private int initDataManager(String buildingId,int loadStatus) {
	    int iReturn = 0;
	    int downloadFlag;
		
	    if (loadStatus == LoadResultCode.LOAD_OK.getCode()) {
	        downloadFlag = 1;
	    } else {
	        downloadFlag = 1;
	    }
	   
       
       // Stored so DownloadHandler can call downloadBuildingData on it; the method returns 0 in
       // every case.
       dataManager = IMDataManager.getInstance(); 
       // Queued after the success and floor-list messages, so on one looper the local result is
       // shown before the download begins.
       downloadHandler.sendEmptyMessage(0);
         
       
		return iReturn;
	}
	 

	@Override
	protected void onProgressUpdate(Float... progress) {
		super.onProgressUpdate(progress);
	}
	 
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);		
	}
	
	/**
	 * Cases: download success with no local map reloads and reports success, or reports
	 * MAP_LOAD_ERROR if the reload fails; download success with a local map only redraws the
	 * ruler; a failed download with a local map keeps it and draws the ruler; a failed download
	 * without one reports getMapLoadStatus.
	 */
	void onDownloadStatus(DownloadStatusCode code) {
		if (code == DownloadStatusCode.DOWNLOAD_SUCCESS) {
			if (LoadResultCode.LOAD_OK.getCode() != loadStatus) {
			    //download success ,no local data exit
			    int reloadStatus = loadBuildingData(buildingId,floorNo);
			    if(reloadStatus != LoadResultCode.LOAD_OK.getCode()) {
			        if (mapLoadListener != null) {
		                mapLoadListener.onMapLoadFailure(MapLoadStatus.MAP_LOAD_ERROR);
		            }  
			        status = TaskState.COMPLETE;
			        // Returns early so the scale ruler is not drawn for a map that never loaded.
			        return; 
			    }
				
			    //refresh map,floorList
			    refreshMapView();
				updateFloorList();
				if (mapLoadListener != null) {
					mapLoadListener.onMapLoadSuccess();
				}				
			}
		    IMLog.logd("####### ------------  drawScaleRuler ,pre" );
			drawScaleRuler();			
		} else if (LoadResultCode.LOAD_OK.getCode() == loadStatus) {
			// The map from the cache stays; its ruler is drawn as after a download.
			drawScaleRuler();
		} else {
			if (mapLoadListener != null) {
				// 当地图加载成功时，更新地图失败也不显示下载错误消息
				if (LoadResultCode.LOAD_OK.getCode()  != loadStatus) {
					
				    MapLoadStatus mapLoadStatus = getMapLoadStatus();
					//在主线程中回调接口
					mapLoadListener.onMapLoadFailure(mapLoadStatus);
				}
			}
		}
		
		status = TaskState.COMPLETE;
	}
 
	/**
	 * Maps the stored download code to the matching MapLoadStatus; any code not listed, including
	 * the NETWORK_ERROR default, gives NETWORK_ERROR.
	 */
	private MapLoadStatus getMapLoadStatus() {
		MapLoadStatus loadStatus = MapLoadStatus.NETWORK_ERROR;
		if (lastDownloadStatus == DownloadStatusCode.BUILDING_ID_ERROR) {
			loadStatus = MapLoadStatus.BUILDING_ID_ERROR;
		} else if (lastDownloadStatus == DownloadStatusCode.CACHE_PATH_ERROR) {
			loadStatus = MapLoadStatus.CACHE_PATH_ERROR;
		} else if (lastDownloadStatus == DownloadStatusCode.LBS_KEY_ERROR) {
			loadStatus = MapLoadStatus.LBS_KEY_ERROR;
		} else if (lastDownloadStatus == DownloadStatusCode.REQUEST_ERROR) {
			loadStatus = MapLoadStatus.REQUEST_ERROR;
		} else if (lastDownloadStatus == DownloadStatusCode.SERVICE_NO_RESPONSE) {
			loadStatus = MapLoadStatus.SERVICE_NO_RESPONSE;
		} else if (lastDownloadStatus == DownloadStatusCode.STORAGE_NO_SPACE) {
			loadStatus = MapLoadStatus.STORAGE_NO_SPACE;
		}
		return loadStatus;
	}
 
	@Override
	protected void onCancelled(String reason) {
		super.onCancelled(reason);
		 
		// Marks the task finished without calling the listener.
		this.status = TaskState.COMPLETE;
		IMLog.logd("#######" + buildingId + ", id:" + Thread.currentThread().getId());
	}
	
	/**
	 * Update floor list view.
	 */
	final void updateFloorList() {
		// Reads the floors from native data for the current buildingId; floorListView must have
		// been set.
		List floorInfoList = IMJniWrapper.getCurrentFloorInfoList(buildingId);
		floorListView.loadFloors(floorInfoList);
	}
	
	/**
	 * Notify MapRenderer to draw scale ruler.(After map is loaded or reloaded.)
	 */
	private void drawScaleRuler() {
		renderer.drawScaleRuler();
	}
	
	/**
	 * Request IMIndoorGLMapView refresh itself.
	 */
	private void refreshMapView() {
		mapView.startRendering();
	}
	
	/**
	 * Set reference to IMFloorListView.
	 * @param floorListView IMFloorListView reference
	 */
	public void setFloorListView(IMFloorListView floorListView) {
		this.floorListView = floorListView;
	}
	
	/**
	 * Set reference to MapRenderer.
	 * @param mapRenderer MapRenderer reference
	 */
	public void setRenderer(MapChangeListener mapRenderer) {
		this.renderer = mapRenderer;
	}
	  
	public TaskState getTaskState() {
		return status;
	}
	
	/**
	 * Set reference to IMIndoorGLMapView
	 * @param mapView IMIndoorGLMapView reference
	 */
	public void setMapView(IMIndoorGLMapView mapView) {
		this.mapView = mapView;
	}
}
