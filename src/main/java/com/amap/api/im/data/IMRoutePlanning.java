package com.amap.api.im.data;

import android.content.Context;

import com.amap.api.im.data2.RoutePlanningTask;
import com.amap.api.im.listener.IMRoutePlanningListener;
import com.amap.api.im.view.IMJniWrapper;

/**
 * 室内地图规划路线类型
 * 
 * 
 */
public class IMRoutePlanning {
	private Context mContext = null;
	private IMRoutePlanningListener mRoutePlanningListener = null;
	private RoutePlanningTask mRoutePlanningTask = null;

	private String mBuildingId = "";

 /**
 * IMRoutePlanning构造器
 * @param context 上下文
 * @param routePlanningListener 计算路径方案监听
 */
	public IMRoutePlanning(Context context,IMRoutePlanningListener routePlanningListener) {
		mContext = context;
		mRoutePlanningListener = routePlanningListener;
	}

	// A task runs once, so every planning call below gets a new one with the context and listener
	// given here.
	private RoutePlanningTask newTask() {
		mRoutePlanningTask = new RoutePlanningTask(mContext, mRoutePlanningListener);
		return mRoutePlanningTask;
	}
	
 /**
 * POI->POI:输入参数 
 * @param startId 开始的poiid
 * @param endId 结束的poiid
 * @param buildId 室内地图id
 */

	public void excutePlanningPoiToPoi(String startId, String endId,String buildId) {
		// The first argument names the mode. The rest must follow in the order that mode expects,
		// all as strings; the building id comes first in every mode.
		newTask().execute("POI_TO_POI",buildId,startId,endId);
	}
 /**
 * Point->POI:输入参数 
 * @param buildId 室内地图id
 * @param floorNo 楼层号
 * @param x 起始点的x坐标
 * @param y 起始点的y坐标
 * @param endId 目标点的poiId
 */
	public void excutePlanningPointToPoi(String buildId,int floorNo,double x,double y,String endId) {
		// Numbers go through String.valueOf, e.g. floorNo 3 becomes "3" and x 1.5 becomes "1.5". A
		// null endId becomes the text "null".
		newTask().execute("POINT_TO_POI",buildId,String.valueOf(floorNo),String.valueOf(x),String.valueOf(y),String.valueOf(endId));
	}
	
 /**
 * POI->POINT:输入参数 
 * @param startId 起始点的poiid
 * @param buildId 室内地图id
 * @param floorNo 目标楼层号
 * @param x 目标点的x坐标
 * @param y 目标点的y坐标
 */
	public void excutePlanningPoiToPoint(String startId,String buildId,int floorNo,double x,double y) {
		newTask().execute("POI_TO_POINT",String.valueOf(buildId),startId,String.valueOf(floorNo),String.valueOf(x),String.valueOf(y));
	}
	
 /**
 * Point->Point:输入参数 
 * @param buildId 室内地图id
 * @param floorNo 起始楼层号
 * @param x 起始点的x坐标
 * @param y 起始点的y坐标
 * @param endFloorNo 目标楼层号
 * @param endX 目标点的x坐标
 * @param endY 目标点的y坐标
 */
	public void excutePlanningPointToPoint(String buildId,int floorNo,double x,double y,int endFloorNo,double endX,double endY) {
		// Eight arguments: the mode, the building, then the start floor, x, y, then the end floor,
		// x, y.
		newTask().execute("POINT_TO_POINT",buildId,String.valueOf(floorNo),String.valueOf(x),String.valueOf(y),String.valueOf(endFloorNo),String.valueOf(endX),String.valueOf(endY));
	}
	
	private String getJniCurrentBuildingId(){
		return IMJniWrapper.jniGetCurrentBuildingId();
	}

}
