package com.amap.api.im.data;

import android.content.Context;
import android.os.Environment;

import com.amap.api.im.data2.DataFetcher;
import com.amap.api.im.data2.DownloadManager;
import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.mapcore.IMBuildingInfo;
import com.amap.api.im.util.IMLog;
import com.amap.api.im.view.IMJniWrapper;

import java.io.File;
import java.util.List;

/**
 * 内景数据管理类，提供内景数据下载和查询功能
 * 
 */
public class IMDataManager {
	private final String DEFAULT_PATH = Environment.getExternalStorageDirectory() + "/autonavi/indoor/render";
	private String mDataPath = null;
	private DownloadManager mDownloadTaskManager = null;
	
	
	
	/**
	 * Double-checked locking. The field is volatile so another thread never sees a partly
	 * constructed instance through the unsynchronized first check.
	 */
	private static volatile IMDataManager mInstance = null;
	public static IMDataManager getInstance(){
		if(mInstance==null){
			synchronized(IMDataManager.class){
				if(mInstance==null){
					mInstance = new IMDataManager();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * The data path is set, and passed to native code, before the download manager is created.
	 */
	private IMDataManager() {
		initDataPath();
		mDownloadTaskManager = new DownloadManager();
	}
	
	/**
	 * Applies the default only while no path is set. This is synchronized so two callers cannot
	 * both apply it.
	 */
	private synchronized void initDataPath(){
		if(mDataPath == null){
			setDataPath(DEFAULT_PATH);
		}
	}

	/**
	 * 下载室内地图数据
	 * @param context 上下文
	 * @param buildingId 室内地图id
	 * @param listener 下载状态监听器
	 */
	public void downloadBuildingData(Context context,
			String buildingId, IMDataDownloadListener listener) {
		mDownloadTaskManager.startDownload(context, buildingId, listener);

		IMLog.logd("#######" + buildingId);
	}
	
	/**
     * 下载多个室内地图数据
     * 
     * @param context
     * @param bidList bid的列表
     * @param listener 下载状态监听器
     */
	public void downloadMultiBuildingData(Context context,List bidList,IMDataDownloadListener listener){
		// Each element is cast to String. A non-String element throws ClassCastException there,
		// after the downloads for earlier elements have already started.
		for(Object o : bidList){
			mDownloadTaskManager.startDownload(context, (String)o, listener);
			
			IMLog.logd("#######" + (String)o);
		}
	}
	/**
	 * 设置数据存放路径
	 */
	public void setDataPath(String path) {
		// Removes one trailing separator, e.g. "/sdcard/a/" becomes "/sdcard/a". The path must not
		// be empty: for "" both sides are -1 and substring(0, -1) throws.
		int ndx = path.lastIndexOf(File.separatorChar);
        if (ndx == path.length() - 1) {
            path = path.substring(0, ndx);
        }
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        
        // The path is stored and handed to native code whether or not mkdirs succeeded.
        mDataPath = path;
        
        IMJniWrapper.jniSetAppDataPath(path);
	}
	
	/**
	 * 获取数据存放路径
	 */
	public String getDataPath() {
		return mDataPath;
	}
	
	/**
	 * 下载后是否自动加载地图
	 * @return true:下载后自动加载地图  false:下载后不自动加载地图   
	 */
	public boolean isLoadMapAfterDownload(){
		return mDownloadTaskManager.getRendering();
	}
	
	private void setLoadMapAfterDownload(boolean autoRendering){
		mDownloadTaskManager.setRendering(autoRendering);
	}
	
	/**
	 * 清理所有室内地图数据
	 */
	public void clearAllData() {
		IMJniWrapper.jniClearAllCache();
	}
	
	/**
	 * 清理一个室内地图数据
	 */
	public void clearData(String buildingId){
		IMJniWrapper.jniClearCache(buildingId);
	}
	
	/**
	 * 获取已经下载的室内地图数据的bid列表
	 * 
	 * @return bid列表
	 */
	public List getDownloadedDataBuildingIdList(){
		return IMJniWrapper.jniGetAllCachedBuildingIdList();
	}
	
	/**
	 * 地图当前位置的正在渲染的地图的bid号
	 * 
	 * @return bid
	 */
	public String getCurrentBuildingId(){
		return IMJniWrapper.jniGetCurrentBuildingId();
	}
	
	/**
	 * 地图当前位置正在渲染的楼层号
	 * 
	 * @return FloorNo
	 */
	public int getCurrentFloorNo(){
		return IMJniWrapper.jniGetCurrentFloorNo();
	}
	
	/**
	 * 根据关键词搜索
	 * 
	 * @param keyword 搜索关键词
	 * @return 结果
	 */
	public List search (String keyword){
		return IMJniWrapper.jniSearch(keyword);
	}
	
	/**
	 * 根据搜索类型搜索
	 * 
	 * @param type 服务于查询的分类码
	 * @return 结果
	 */
	public List searchByType (String type){
		// The type is wrapped in single quotes before it reaches native code, e.g. food becomes
		// 'food'.
		return IMJniWrapper.jniSearchByType("\'"+type+"\'");
	}
	
	/**
	 * 根据距离来计算poi点
	 * @param x 当前的x坐标
	 * @param y 当前的y坐标
	 * @param floorNo 当前楼层的楼层id
	 * @param distance 离当前点POI的距离
	 * @param count 获取的POI个数
	 */
	public List searchByDistance(double x,double y,int floorNo,double distance,int count){
		return IMJniWrapper.jniSearchByDistance(x, y, floorNo, distance,count);
	}
	
	/**
	 * 获取所有的搜索类型列表
	 * @return 搜索列表
	 */
	public List getAllSearchType(){
		return IMJniWrapper.getAllSearchTypeList();
	}
	
	/**
	 * 根据bid获取楼层列表
	 * 
	 * @param bid
	 * @return IMFloorInfo列表
	 */
	public List getFloorInfoList(String bid){
		return IMJniWrapper.getCurrentFloorInfoList(bid);
	}
	
	/**
	 * 根据bid获取室内楼信息
	 * 
	 * @param bid
	 * @return 信息
	 */
	public IMBuildingInfo getBuildingInfo(String bid){
		return IMJniWrapper.getCurrentBuildingInfo(bid);
	}
	
	/**
	 * The timeout is static, so it applies to every DataFetcher request in the process, not just
	 * to this manager.
	 */
	public static int getRequestTimeOut(){
		return DataFetcher.getConnectTimeout();
	}
	
	public static void setRequestTimeOut(int timeOutBySeconds){
		DataFetcher.setConnectTimeout(timeOutBySeconds);
	}
}
