/*
 * Static bridge to the native indoor map engine: most methods are native declarations for drawing,
 * camera moves, routes, search, selection and caches. The Java helpers either join string lists
 * with ';' before a native call or split the delimited strings that native calls return into lists
 * or objects. The static block loads the native library once when the class initialises; if
 * loading fails the error is only logged, and each native method then throws UnsatisfiedLinkError
 * when called.
 */
package com.amap.api.im.view;

import android.util.Log;

import com.amap.api.im.mapcore.IMBuildingInfo;
import com.amap.api.im.mapcore.IMFloorInfo;
import com.amap.api.im.mapcore.IMPoint;
import com.amap.api.im.util.IMLog;

import java.util.ArrayList;
import java.util.List;

public class IMJniWrapper {
	public static native void jniSurfaceCreated(String categoryType,String typeStyle);
	public static native void jniSurfaceChanged(int width, int height);
	public static native int jniDrawFrame(int[] mapVisible);
	
	public static native void jniMapRotate(float tx, float ty, float rz);
	public static native void jniMapTranslate(float dx, float dy);
	public static native void jniMapScale(float centerX, float centerY, float scale);
	public static native void jniMapIncline(float cx, float cy, float cz);
	public static native void jniSetMapTranslate(float x, float y, float z);
	public static native void jniSetMapRotate(float rz);
	
	public static native void jniSetMapScale(float s);
	public static native void jniSetMapIncline(float ry);
	
	public static native String jniLoadFeatureNames();
	public static native void jniLoadFeatureAttrib(float[] featureRect,
			int[] featureFlags, int[] featureType,
			int[] textureParams);
	public static native void jniSetTextureParas(float heightScale,int maxTextSize,int nMaxTextLenth);

	public static native void jniSetIconsImage(int[] scaleIds, int[] iconWidth, int[] iconHeight, int nCnt, String bitmapPath);
	public static native int jniSetRouteData(String routeData);
	public static native int jniClearRouteData();
	public static native void jniSetRouteStart(String value);
	public static native void jniClearRouteStart();
	public static native void jniSetRouteStop(String value);
	public static native void jniClearRouteStop();
	public static native void jniClearSelected();
	/**
	 * Joins the ids into one ';'-separated string for the native overload; null or empty input
	 * returns -1 without a native call, otherwise 0.
	 */
	public static int jniSetFeatureHighlight(List<String> featureIds) {
		if(featureIds == null || featureIds.size() == 0) {
			return -1;
		}
		String combinedIds = "";
		for(String id : featureIds) {
			combinedIds = combinedIds + id + ";";
		}
		// Drops the trailing separator, e.g. ["a","b"] builds "a;b;" and sends "a;b"; the list is
		// non-empty, so the string has at least one character to drop.
		combinedIds = combinedIds.substring(0, combinedIds.length() - 1);
		jniSetFeatureHighlight(combinedIds);
		return 0;
	}
	private static native void jniSetFeatureHighlight(String featureId);
	public static native void jniClearHighlight();
	public static native void jniClearSearchResult();
	public static native int jniPrepareDraw();
	public static native int jniSetLocatingPosition(double mapX, double mapY, int floorIndex,
			double accuracy,double heading);
	public static native void jniClearLocatingPosition();
	public static native List jniSearch(String keyword);
	public static native List jniSearchByType(String address);
	public static native List jniSearchByDistance(double currentPointX, double currentPointY, int searchRadius, double searchParam, int floorNo);
	
	public static native float jniGetMapRotate();
	public static native float jniGetMapIncline();
	
	public static native void jniResetMap();
	public static native double jniGetScaleUnit();
	
	/** 初始化加载建筑相关的组件 */
    public static native void jniInitCIMManager();
	/** 在获取任何资源文件路径之前，请先调用该方法设置应用的资源文件的路径 */
	public static native void jniSetAppDataPath(String sPath);
	/** 获取当前的数据版本 */
	public static native int jniGetBuildingDataVersion(String sBuildingId);
	/** 解析从服务器获取到的数据文件，用二进制parse方式*/
	public static native void jniParseBuildingData(byte []content,boolean bNight);
	/** 加载建筑数据（.json 文件） */
	public static native int jniLoadBuildingData(String sBuildingId ,int displayFloorNo);
    public static native void jniSetupBuildingSearch();
    /**
     * BuildingLoadTask calls this with true before it loads building data.
     */
    public static native void jniSetupSearchStop(boolean forceStop);
	/** 获取建筑数据（.json 文件） 所包含的楼层列表(去除下垂门) */
	public static List getCurrentFloorInfoList(String buildingId) {
		List<IMFloorInfo> floorInfoList = new ArrayList<IMFloorInfo>();
		String resultString = jniGetBuildingFloorInfosString(buildingId);
		// Null or empty native output gives an empty list rather than null.
		if (resultString == null || resultString.equals("")) {
			return floorInfoList;
		}
		// Records are split on ';' and fields on ','.
		String[] floorInfos = resultString.split(";");
		for (String floorInfo : floorInfos) {
			// Limit -1 keeps trailing empty fields, so "3,F3," yields three fields with an empty
			// third one instead of two; each record needs at least three fields and a numeric
			// first one, or parsing throws.
			String[] infos = floorInfo.split(",", -1);
			IMFloorInfo floor = new IMFloorInfo(Integer.parseInt(infos[0]),
					infos[1], infos[2]);
			// Inserting at index 0 reverses native order: "1,A,x;2,B,y" gives the floor 2 entry
			// first.
			floorInfoList.add(0,floor);	
		}
		return floorInfoList;
	}
	private static native String jniGetBuildingFloorInfosString(String buildingId);
	/** 获取建筑数据floorIndex顺序文件第一条记录，索引号之间用，分割 */
	public static IMBuildingInfo getCurrentBuildingInfo(String sBuildingId) {
		IMBuildingInfo buildingInfo = null;
		String resultString = jniGetBuildingInfosString(sBuildingId);
		// Unlike the list helpers, this returns null when there is no data.
		if (resultString == null || resultString.equals("")) {
			return buildingInfo;
		}
		String[] buildingInfos = resultString.split(",", -1);
		// Needs at least five comma fields, with the fourth and fifth parsable as integers; any
		// further fields are ignored.
		buildingInfo = new IMBuildingInfo(buildingInfos[0],buildingInfos[1],buildingInfos[2], Integer.valueOf(buildingInfos[3]),Integer.valueOf(buildingInfos[4]));
		return buildingInfo;
	}
	private static native String jniGetBuildingInfosString(String buildingId);

	//floorListM. Multi line data, floorNo,floorName,floorIndex,floorId,centerPoint(;),maxStartDistance,startPointClue
	public static native String jniGetBuildingFloorIndexesString(String buildingId);
	
	/**
	 * 切换当前要显示的楼层
	 * @param iFloor 楼层index
	 */
    public static native int jniSwitchFloor(int iFloor);
    
    /**
	 * 根据用户手指触击屏幕的屏幕坐标，渲染引擎反算出对应的地理坐标
	 * @param px float屏幕坐标x
	 * @param py float屏幕坐标y
	 * @return String 用户所点击的屏幕坐标对应的实际地图上的地理坐标
	 */
    public static native String jniSelectXY(float px, float py);
    
	/**
	 * 根据用户手指触击地理坐标点，选中要素, 对应的地理坐标
	 * @param featureId String featureId
	 * @return  int error code
	 */
    public static native int jniSelectFeature(String featureId);
    
    /**
	 * 选中要素
	 * @param selectedFeatures 选中Id列表
	 * @return  int error code
	 */
	public static int jniSelectFeatureList(List<String> selectedFeatures) {
		// Null or empty input returns -1 without touching native code.
		if(selectedFeatures == null  || selectedFeatures.size() == 0) {
			return -1;
		}
		String combinedSelectedFeatureIds = "";		
		for(String selectedId : selectedFeatures) {
			combinedSelectedFeatureIds = combinedSelectedFeatureIds + selectedId + ";";
		}
		combinedSelectedFeatureIds = combinedSelectedFeatureIds.substring(0,
				combinedSelectedFeatureIds.length() - 1);
		// Unlike jniSetFeatureHighlight, this returns the native result code.
		int ret = jniSelectFeatures(combinedSelectedFeatureIds);
		
		IMLog.logd("###### ---- ======= :" + combinedSelectedFeatureIds);
		return ret;
	}
    private static native int jniSelectFeatures(String featureId);
    
    /**
	 * 选中搜索结果
	 * @param selectedFeatures 选中Id列表
	 * @return  int error code
	 */
	public static int jniSelectSearchResultList(List<String> selectedFeatures) {
		if(selectedFeatures == null  || selectedFeatures.size() == 0) {
			return -1;
		}
		String combinedSelectedFeatureIds = "";		
		for(String selectedId : selectedFeatures) {
			combinedSelectedFeatureIds = combinedSelectedFeatureIds + selectedId + ";";
		}
		// Same joining as jniSelectFeatureList: ["p","q"] is sent as "p;q" and the native code is
		// returned.
		return jniSelectSearch(combinedSelectedFeatureIds.substring(0,
				combinedSelectedFeatureIds.length() - 1));
	}
    private static native int jniSelectSearch(String selectedSearchResultId);
    
    
    
	// 获取建筑数据所支持的POI类别列表
	public static List getAllSearchTypeList() {
		List<String> poiTypeList = new ArrayList<String>();
		String resultString = jniGetAllSearchType();
		if (resultString == null || resultString.equals("")) {
			return poiTypeList;
		}
		// String.split drops trailing empty strings, so "a;b;" gives [a, b].
		String[] poiTypes = resultString.split(";");
		for (String poiType : poiTypes) {
			poiTypeList.add(poiType);
		}		
		return poiTypeList;
	}
	private static native String jniGetAllSearchType();
	
	/** 提供当前render所对应的建筑物Id*/
	public static native String jniGetCurrentBuildingId();
	
	/** 返回当前render所对应的建筑物楼层Index */
	public static native int jniGetCurrentFloorNo();
    /** 清除所有缓存 */
	public static native void jniClearAllCache();
    /** 清除指定建筑的缓存 */
	public static native void jniClearCache(String sBuildingId);
	
	// 获取已下载的建筑物Id 列表
	public static List jniGetAllCachedBuildingIdList() {
		List<String> buildingIdList = new ArrayList<String>();
		String resultString = jniGetCachedBuildingIds();
		if (resultString == null || resultString.equals("")) {
			return buildingIdList;
		}
		// Same parsing as getAllSearchTypeList: "b1;b2" gives [b1, b2], and empty output gives an
		// empty list.
		String[] buildingIds = resultString.split(";");
		for (String buildingId : buildingIds) {
			buildingIdList.add(buildingId);
		}
		return buildingIdList;
	}
	// buildingId1;buildingId2;buildingId3
	private static native String jniGetCachedBuildingIds();
	
	/**
	 * 设置定位点到屏幕中心
	 * @param px 地理坐标x
	 * @param py 地理坐标y
	 * @return 0 :OK
	 */
	public static native int jniSetLocationCenter(double px, double py);

	/**
	 * 设置地理坐标到屏幕中心
	 * @param px 地理坐标x
	 * @param py 地理坐标y
	 * @return 0 :OK
	 */
	public static native int jniSetScreenCenter(double px, double py);
	public static native void jniSetFeatureCenter(String featureId);
	
	public static native void jniUpdateTextTexture(int []featureTypes,float[]langNames,int[]textureIds);
    
	/** Screen Coordinate map to Latitude,Longitude using device screen size */
	public static IMPoint jniConvertScreenToCoordinate(double x,double y) {

	    String resultString = jniConvertScreenToWorld(x, y);
        // Native output is comma-separated; only the first two values are used and any further
        // ones are ignored.
        String[] xyzWorld = resultString.split(",");
        // Fewer than two values returns null instead of a point.
        if(xyzWorld.length < 2) {
            return null;
        }
        
        IMPoint point = new IMPoint(Double.valueOf(xyzWorld[0]), Double.valueOf(xyzWorld[1]));
        return point;
    }
	private static native String jniConvertScreenToWorld(double x, double y);
	
	/** Latitude,Longitude coordinates  map to device Screen Coordinate */
	public static IMPoint jniConvertCoordinateToScreen(double x,double y) {

	    String resultString = jniConvertWorldToScreen(x, y);
        // Same parsing as the screen-to-coordinate helper; fewer than two values returns null.
        String[] xyzWorld = resultString.split(",");
        if(xyzWorld.length < 2) {
            return null;
        }
        
        IMPoint point = new IMPoint(Double.valueOf(xyzWorld[0]), Double.valueOf(xyzWorld[1]));
        return point;
    }
	private static native String jniConvertWorldToScreen(double x, double y);
	

	static {
		// Catches any Throwable, including UnsatisfiedLinkError, so class initialisation still
		// completes.
		try {
			

			System.loadLibrary("IndoorMapSDK2.0.0");
			Log.d("JavaLog", "xxxxxxxxxxxxxxxxx" );
			
		} catch (Throwable e) {
			Log.d("JavaLog", e.getMessage());
		}
		
	}
}
