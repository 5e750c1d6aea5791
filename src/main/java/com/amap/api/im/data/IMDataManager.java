package com.amap.api.im.data;

import android.content.Context;
import android.os.Environment;

import com.amap.api.im.net.DownloadTaskManager;
import com.amap.api.im.net.TimeoutConfig;
import com.amap.api.im.listener.IMDataDownloadListener;
import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.util.IMBuildingInfo;
import com.amap.api.im.util.IMFloorInfo;
import com.amap.api.im.util.IMLog;
import com.amap.api.im.util.IMPoint;
import com.amap.api.im.util.IMSearchResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IMDataManager {
	// 默认下载路径
	private final String DEFAULT_PATH = Environment
			.getExternalStorageDirectory() + "/autonavi/indoor/render";

	// 下载路径
	private String mDataPath = null;

	// 下载任务管理对象
	private DownloadTaskManager mDownloadTaskManager = null;

	// 单例实例
	private static volatile IMDataManager mInstance = null;

	/**
	 * Double-checked locking; mInstance is volatile so other threads never see a partly built
	 * instance.
	 */
	public static IMDataManager getInstance() {
		if (mInstance == null) {
			synchronized (IMDataManager.class) {
				if (mInstance == null) {
					mInstance = new IMDataManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Clearing the last id lets a later load of the same building run search setup again.
	 * Otherwise the worker loop would see next equal to last and exit with the flag still false.
	 */
	public synchronized void resetSearchParam(){
		this.mSetupSearchFlag = false;
		this.mNextSearchBuildingId = null;
		this.mLastSearchBuildingId = null;
	}
	
	private IMDataManager() {
		// Runs before the download manager exists and also pushes the default path to native code.
		initDataPath();
		mDownloadTaskManager = new DownloadTaskManager();
	}

	// 初始化下载路径
	private synchronized void initDataPath() {
		if (mDataPath == null) {
			setDataPath(DEFAULT_PATH);
		}
	}

	/**
	 * 根据BuildingID下载建筑物数据
	 * 
	 * @param context
	 *            上下文
	 * @param buildingID
	 *            建筑物Id
	 * @param listener
	 *            下载监听器
	 */
	public void downloadBuildingData(Context context, String buildingID,
			IMDataDownloadListener listener) {
		mDownloadTaskManager.addDownloadTask(context, buildingID, listener);
		IMLog.logd("#######" + buildingID);
	}

	/**
	 * 根据多个BuildingID下载建筑物数据
	 * 
	 * @param context
	 *            上下文
	 * @param buildingIDList
	 *            Building Id 列表，List<String>
	 * @param listener
	 *            下载监听器
	 */
	public void downloadMultiBuildingData(Context context,
			List<String> buildingIDList, IMDataDownloadListener listener) {
		// Each entry adds its own task with the shared listener, duplicates included. An empty
		// list adds nothing.
		for (String buildingID : buildingIDList) {
			mDownloadTaskManager.addDownloadTask(context, buildingID, listener);
			IMLog.logd("#######" + buildingID);
		}
	}

	/**
	 * 设置室内图渲染数据存储路径（下载路径）
	 * 
	 * @param path
	 *            文件存储绝对路径
	 */
	public void setDataPath(String path) {
		// 去掉末尾的分隔符
		int index = path.lastIndexOf(File.separatorChar);
		// Strips only one trailing separator: "/a/b/" becomes "/a/b", "/a/b//" becomes "/a/b/". An
		// empty path throws here, because index and length - 1 are both -1.
		if (index == path.length() - 1) {
			path = path.substring(0, index);
		}

		// 创建文件夹
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Stored only after the directory step; native code gets the same trimmed path.
		mDataPath = path;
		IMJniWrapper.jniSetAppDataPath(path);
	}

	/**
	 * 获取室内图渲染数据存储路径
	 */
	public String getDataPath() {
		return mDataPath;
	}

	/**
	 * 查询是否下载完毕后立即加载室内图数据
	 * 
	 * @return true表示下载完毕后加载，false表示不加载
	 */
	public boolean isLoadMapAfterDownload() {
		return mDownloadTaskManager.isLoadMapAfterDownload();
	}

	/**
	 * 设置是否下载完毕后立即加载室内图数据
	 * 
	 * @param loadMap
	 *            true表示下载完毕后加载，false表示不加载
	 */
	private void setLoadMapAfterDownload(boolean loadMap) {
		mDownloadTaskManager.setLoadMapAfterDownload(loadMap);
	}

	/**
	 * 删除下载目录下的所有室内图数据
	 */
	public void clearAllData() {
		IMJniWrapper.jniClearAllCache();
	}

	/**
	 * 根据BuildingId删除下载的室内图数据
	 * 
	 * @param buildingID
	 *            建筑物ID
	 */
	public void clearData(String buildingID) {
		IMJniWrapper.jniClearCache(buildingID);
	}

	/**
	 * 获取下载目录下所有的buildid列表
	 * 
	 * @return 所有的buildid列表
	 */
	public List<String> getDownloadedDataBuildingIdList() {
		return IMJniWrapper.jniGetAllCachedBuildingIdList();
	}

	/**
	 * 获取当前buildid
	 * 
	 * @return 当前buildid
	 */
	public String getCurrentBuildingId() {
		return IMJniWrapper.jniGetCurrentBuildingId();
	}

	/**
	 * 获取当前楼层号
	 * 
	 * @return 当前楼层号
	 */
	public int getCurrentFloorNo() {
		return IMJniWrapper.jniGetCurrentFloorNo();
	}

	/**
	 * 根据关键字检索
	 * 
	 * @param key
	 *            关键字
	 * @param count
	 *            最大返回结果数
	 * @return 检索结果列表
	 */
	public List<IMSearchResult> searchByName(String key, int count) {
		// Until the worker thread finishes search setup, searches return an empty list and do not
		// call native code.
		if(!isSearchSetUpOver()){
			return new ArrayList<IMSearchResult>();
		}else{
			List<IMSearchResult> searchResultList = IMJniWrapper.jniSearchByName(key,
					count);
			return searchResultList;
		}
	}

	/**
	 * 根据类型码检索
	 * 
	 * @param typeCode
	 *            类型码
	 * @param count
	 *            最大返回结果数
	 * @return 检索结果列表
	 */
	public List<IMSearchResult> searchByType(String typeCode, int count) {
		if(!isSearchSetUpOver()){
			return new ArrayList<IMSearchResult>();
		}else{
			List<IMSearchResult> searchResultList = IMJniWrapper.jniSearchByType("'"
					+ typeCode + "'", count);
			return searchResultList;
		}
	}

	/**
	 * 根据id检索
	 * 
	 * @param id
	 *            检索元素ID
	 * @return 检索结果
	 */
	public IMSearchResult searchByID(String id) {
		if(!isSearchSetUpOver()){
			return null;
		}else{
			IMLog.logd(id+"searchByID(String id)");
			// Ids and type codes reach native search wrapped in single quotes.
			id = "'" + id + "'";
			List<IMSearchResult> searchResultList = IMJniWrapper.jniSearchByID(id);
			IMLog.logd(id+"searchByIDover(String id)");
			// Only the first match is returned; no match gives null, as does search not yet being
			// set up.
			if (searchResultList.size() > 0) {
				return searchResultList.get(0);
			}
			else {
				return null;
			}
		}
	}

	/**
	 * 根据类别列表检索
	 * 
	 * @param typeCodePrefixList
	 *            类型码列表
	 * @param count
	 *            最大返回结果数
	 * @return 检索结果列表
	 */
	public List<IMSearchResult> searchByCategories(
			List<String> typeCodePrefixList, int count) {
		if(!isSearchSetUpOver()){
			return new ArrayList<IMSearchResult>();
		}else{
			String category = "";
			// Builds a ';'-separated list of quoted codes: ["05","06"] becomes "'05';'06'". An
			// empty list gives "".
			for (int i = 0; i < typeCodePrefixList.size(); i++) {
				category += "'" + typeCodePrefixList.get(i) + "'";
				if (i != typeCodePrefixList.size() - 1) {
					category += ";";
				}
			}

			List<IMSearchResult> searchResultList = IMJniWrapper
					.jniSearchByCategories(category, count);
			return searchResultList;
		}
	}

	/**
	 * 获取路径数据
	 * 
	 * @return 路径数据
	 */
	public String getRouteData() {
		String routeData = IMJniWrapper.jniGetRouteData();
		return routeData;
	}

	/**
	 * 加载渲染所需的扩展数据
	 * 
	 * @param extendData
	 *            扩展数据
	 */
	public void setExtensionData(byte[] extendData) {
		IMJniWrapper.jniSetExtensionData(extendData);
	}

	/**
	 * 设置是否绘制扩展数据
	 */
	public void setDrawExtensionEnable(boolean enable) {
		IMJniWrapper.jniSetDrawExtensionEnable(enable);
	}

	/**
	 * 根据ID号获取要素的详细信息
	 * @param id 要素ID号
	 * @return 要素的详细信息
	 */
	public String getExtensionDetail(String id) {
		String detailStr = IMJniWrapper.jniGetExtensionDetail(id);
		return detailStr;
	}

	/**
	 * 在给定范围进行分类检索
	 * 
	 * @param x
	 *            查询点横坐标
	 * @param y
	 *            查询点纵坐标
	 * @param floor
	 *            查询楼层号
	 * @param radius
	 *            查询范围半径
	 * @param typeCodePrefixList
	 *            查询类型列表
	 * @param count
	 *            最大查询数目
	 * @return 查询结果列表
	 */
	public List<IMSearchResult> searchByDistanceAndCategory(double x, double y,
			int floor, double radius, List<String> typeCodePrefixList, int count) {
		if(!isSearchSetUpOver()){
			return new ArrayList<IMSearchResult>();
		}else{
			String category = "";
			for (int i = 0; i < typeCodePrefixList.size(); i++) {
				category += "'" + typeCodePrefixList.get(i) + "'";
				if (i != typeCodePrefixList.size() - 1) {
					category += ";";
				}
			}

			List<IMSearchResult> searchResultList = IMJniWrapper
					.jniSearchByDistanceAndCat(x, y, floor, radius, category,
							count);
			return searchResultList;
		}
	}

	/**
	 * 根据要素ID和类别检索
	 * 
	 * @param name
	 *            要素ID
	 * @param radius
	 *            查询范围半径
	 * @param typeCodePrefixList
	 *            查询类型列表
	 * @param count
	 *            最大查询数目
	 * @return 查询结果列表
	 */
	public List<IMSearchResult> searchByIDAndCategory(String name,
			double radius, List<String> typeCodePrefixList, int count) {
		if(!isSearchSetUpOver()){
			return new ArrayList<IMSearchResult>();
		}else{
			String category = "";
			for (int i = 0; i < typeCodePrefixList.size(); i++) {
				category += "'" + typeCodePrefixList.get(i) + "'";
				if (i != typeCodePrefixList.size() - 1) {
					category += ";";
				}
			}

			List<IMSearchResult> searchResultList = IMJniWrapper
					.jniSearchByIDAndCat("'" + name + "'", radius, category,
							count);
			return searchResultList;
		}
	}

	/**
	 * 查询给定范围内的元素信息
	 * 
	 * @param x
	 *            查询点横坐标
	 * @param y
	 *            查询点纵坐标
	 * @param floor
	 *            查询楼层号
	 * @param radius
	 *            查询范围半径
	 * @param count
	 *            最大查询数目
	 * @return 查询结果列表
	 */
	public List<IMSearchResult> searchByDistance(double x, double y, int floor,
			double radius, int count) {
		if(!isSearchSetUpOver()){
			return new ArrayList<IMSearchResult>();
		}else{
			List<IMSearchResult> searchResultList = IMJniWrapper
					.jniSearchByDistance(x, y, floor, radius, count);
			return searchResultList;
		}
	}
	
	public List<String> getAllSearchType(){
	    List<String> searchTypeList = IMJniWrapper.getAllSearchTypeList();
	    return searchTypeList;
	}
	
	public List<IMFloorInfo> getFloorInfoList(String indoorId){
	    List<IMFloorInfo> floorInfoList = IMJniWrapper.getCurrentFloorInfoList(indoorId);
	    return floorInfoList;
	}
	
	public IMBuildingInfo getBuildingInfo(String indoorId){
	    IMBuildingInfo buildingInfo = IMJniWrapper.getCurrentBuildingInfo(indoorId);
	    return buildingInfo;
	}

	/**
	 * 获取读取或者下载超时
	 */
	public static int getRequestTimeOut() {
		return TimeoutConfig.getTimeout();
	}

	/**
	 * 设置读取下载超时
	 * 
	 * @param ms
	 *            超时时间
	 */
	public static void setRequestTimeOut(int ms) {
		TimeoutConfig.setTimeout(ms);
	}

	/**
	 * 经纬度转MC平面坐标
	 * 
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 */
	public static IMPoint convertLngLatToMeter(double longitude, double latitude) {
		String pointStr = IMJniWrapper.jniLngLatToMeter(longitude, latitude);
		// Native code returns "a,b". Fewer than two parts gives null; a non-numeric part makes
		// Double.valueOf throw.
		String[] pointSet = pointStr.split(",");
		if (pointSet.length < 2) {
			return null;
		} else {
			IMPoint point = new IMPoint(Double.valueOf(pointSet[0]),
					Double.valueOf(pointSet[1]));
			return point;
		}
	}

	/**
	 * MC平面坐标转经纬度
	 * 
	 * @param mx
	 *            平面横坐标
	 * @param my
	 *            平面纵坐标
	 */
	public static IMPoint convertMeterToLngLat(double mx, double my) {
		String pointStr = IMJniWrapper.jniMeterToLngLat(mx, my);
		String[] pointSet = pointStr.split(",");
		if (pointSet.length < 2) {
			return null;
		} else {
			IMPoint point = new IMPoint(Double.valueOf(pointSet[0]),
					Double.valueOf(pointSet[1]));
			return point;
		}
	}

	/**
	 * 加载室内图数据，成功后初始化检索数据
	 * 
	 * @param buildingId
	 *            室内图数据id
	 * @param floorNo
	 *            显示的楼层号
	 * @return 加载状态，0表示成功
	 */
	public int loadBuildingData(String buildingId, int floorNo) {
		int dataState = IMJniWrapper.jniLoadBuildingData(buildingId, floorNo);
		// Search data is prepared only when the native load returns 0.
		if(dataState == 0){
			this.resetSearchParam();
			this.initBuildingSearchData(buildingId);
		}
		return dataState;
	}

	public boolean isSearchSetUpOver(){
		return this.mSetupSearchFlag;
	}
	
	private volatile boolean mSetupSearchFlag = false;
	private Thread mSearchThread = null;
	private volatile String mNextSearchBuildingId = null;
	private volatile String mLastSearchBuildingId = null;
	
	//启动一个线程处理搜索数据加载动作
	private synchronized void initBuildingSearchData(String currentBuildingId){
		// Records the latest requested building; the running worker picks it up on its next loop
		// check.
		if(!currentBuildingId.equals(mNextSearchBuildingId)){
			mNextSearchBuildingId = currentBuildingId;
		}
		// Searches are disabled from here until the worker finishes setup for the newest id.
		this.mSetupSearchFlag = false;
		// At most one worker is started from here. While it is alive, new ids are only queued
		// through mNextSearchBuildingId.
		if(this.mSearchThread == null){
			this.mSearchThread = new Thread(new Runnable(){
				@Override
				public void run() {
					IMLog.logd("######## --------- thread start!");
					// Repeats setup until the last processed id matches the latest requested one,
					// so loads that arrive during setup are not lost.
					while(isSearchSetupPending()){
						IMLog.logd("######## --------- thread in! last:" + mLastSearchBuildingId + ", next:" + mNextSearchBuildingId);
						mLastSearchBuildingId = mNextSearchBuildingId;
						IMJniWrapper.jniSetupBuildingSearch();
						mSetupSearchFlag = true;
					}
					// mSearchThread was cleared by the last isSearchSetupPending, so the next load
					// starts a new worker.
					IMLog.logd("######## --------- thread over!");
				}
			});
			this.mSearchThread.start();
		}
	}

	// Checks for a newer id and, when there is none, clears the worker under the same lock as
	// initBuildingSearchData, so a load that arrives while the worker leaves starts a new one.
	private synchronized boolean isSearchSetupPending(){
		if((mNextSearchBuildingId != null) && (!mNextSearchBuildingId.equals(mLastSearchBuildingId))){
			return true;
		}
		mSearchThread = null;
		return false;
	}
}
