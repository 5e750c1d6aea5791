package com.amap.api.im.mapcore;

import android.util.Log;

import com.amap.api.im.util.IMBuildingInfo;
import com.amap.api.im.util.IMFloorInfo;
import com.amap.api.im.util.IMLog;
import com.amap.api.im.util.IMPoint;
import com.amap.api.im.util.IMSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * JNI文件交换
 */
public class IMJniWrapper {

    static {
        // Loads the native library once, when the class is first initialised. A load failure is
        // only logged, so the class still initialises and each native method then throws
        // UnsatisfiedLinkError when called.
        try {
            System.loadLibrary("IndoorMapSDK2.2.5");
            Log.d("JavaLog", "xxxxxxxxxxxxxxxxx");
        } catch (Throwable e) {
            Log.d("JavaLog", e.getMessage());
        }
    }

    public static native String jniGetAllFeatureNameOnFloor();

    /**
     * 获取室内地图当前层的所有feature的CmsId
     * @return features前各个id的连接字符串
     */
    public static native String jniGetAllFeatureCMSIDOnFloor();

    public static native String jniGetAllFeaturePropertyOnFloor(double[] vertex, double[] texture_coord, int[] indices);

    /**
     *获取AR实景路径数据
     *@param routeData 规划方案
     *@param targetFloorNo 目标楼层
     *@return 规划路径信息的字符串 格式为=》都有关联点,有属性点,floorno,featureID/路径里的长短#  长度单位：像素
     */
    public static native String jniGetRouteDataForAR(String routeData, int targetFloorNo);

    /**
     * 获取门和电梯的坐标
     * @param featureId 门和电梯的featureId
     * @return 门和电梯的坐标x;y;
     */
    public static native String jniGetDoorCoords(String featureId);

    /**
     * 获取当前楼层的轮廓
     * @return 当前楼层的轮廓
     */
    public static native String jniGetFloorOutline();

    public static native void jniLoadStyle(String styleFilePath, String filterName);

    public static native void jniSurfaceChanged(int screenWidth, int screenHeight);

    public static native int jniDrawFrame(int[] drawIndices);

    public static native void jniMapRotate(float startDegree, float centerX, float centerY);

    public static native void jniMapTranslate(float dx, float dy);

    public static native void jniMapScale(float scale, float centerX, float centerY);

    public static native void jniMapIncline(float endIncline, float centerX, float centerY);

    public static native void jniSetMapTranslate(float translateX, float translateY, float translateZ);

    public static native void jniSetMapRotate(float rotate);

    public static native void jniSetMapScale(float scale);

    public static native void jniSetMapIncline(float incline);

    public static native String jniLoadFeatureNames();

    public static native void jniLoadFeatureAttrib(float[] ids, int[] colors, int[] flags, int[] levels);

    public static native void jniSetTextureParas(float lineHeight, int maxTextureSize, int textureHeight);

    public static native void jniSetIconsImage(int[] pixels, int[] widths, int[] heights, int count, String names);

    /**
     * 设置路径规划信息
     *
     * @param json 路径规划数据
     * @return 0：成功 其他：异常
     */
    public static native int jniSetRouteData(String json);

    /**
     * 获取路径数据的
     *
     * @return 路径数据
     */
    public static native String jniGetRouteData();

    /**
     * 清除路径规划信息
     *
     * @return 0：成功 其他：异常
     */
    public static native int jniClearRouteData();

    /**
     * 设置起点
     *
     * @param longitude 地图上锁定的经度
     */
    public static native void jniSetRouteStart(String longitude);

    /**
     *清除起点
     */
    public static native void jniClearRouteStart();

    /**
     *设置终点
     *
     * @param latitude 地图上锁定的纬度
     */
    public static native void jniSetRouteStop(String latitude);

    /**
     *清除终点
     */
    public static native void jniClearRouteStop();

    /**
     * 清除地图上的选种状态
     */
    public static native void jniClearSelected();

    /**
     * Joins the IDs with ';' for the native call, so ["a", "b"] is sent as "a;b". A null or empty
     * list returns -1 without touching the native side. Otherwise 0 is returned, since the native
     * overload reports nothing.
     */
    public static int jniSetFeatureColor(List<String> IDList, String colorHexStr) {

        if (IDList == null || IDList.size() == 0) {
            return -1;
        }
        String ids = "";
        for (String id : IDList) {
            ids = ids + id + ";";
        }

        // The list is non-empty here, so the string ends with at least one ';' and the substring
        // drops only that final separator.
        jniSetFeatureColor(ids.substring(0, ids.length() - 1), colorHexStr);

        return 0;
    }

    /**
     * Called only through the public List overload above, which builds the ';'-separated string.
     */
    private static native void jniSetFeatureColor(String ids, String colorHexStr);

    public static native void jniClearFeatureColor(String colorHexStr);

    /**
     * 清除地图上选择的所有目标
     */
    public static native void jniClearSearchResult();

    /**
     * 获取动画的时间与距离的比例 地图上1m距离对应的动画时间[ms]
     *
     * @return 该楼层自适应动画消息间隔时间
     */
    public static native int jniGetAnimationDistance();

    /**
     * 设置用户定位信息
     *
     * @param x
     *            标记显示的x坐标
     * @param y
     *            标记显示的y坐标
     * @param floorno
     *            当前位于的楼层
     * @param radius
     *            横向放大收缩比例
     * @param angle
     *            旋转角度
     * @return 0: 成功 其他：错误
     */
    public static native int jniSetLocatingPosition(double x, double y, int floorno, double radius, double angle);

    /**
     * 清除用户定位信息
     */
    public static native void jniClearLocatingPosition();

    /**
     * @param keywords 搜索的内容
     * @param maxCount 最多多少个内容
     * @return　搜索的结果
     */
    public static native List<IMSearchResult> jniSearchByName(String keywords, int maxCount);

    /**
     * 根据类型进行搜索
     *
     * @param keywords
     *            搜索的内容
     * @param maxCount
     *            最多多少个内容
     * @return 搜索的结果
     */
    public static native List<IMSearchResult> jniSearchByType(String keywords, int maxCount);

    /**
     * 根据id搜索
     *
     * @param keywords 搜索的内容
     * @return　搜索的结果
     */
    public static native List<IMSearchResult> jniSearchByID(String keywords);

    /**
     * 根据分类进行查找
     *
     * @param keywords 搜索的内容
     * @param maxCount 最多多少个内容
     * @return　搜索的结果
     */
    public static native List<IMSearchResult> jniSearchByCategories(String keywords, int maxCount);

    /**
     * 根据距离周围搜索
     *
     * @param x
     *            当前位于的x坐标
     * @param y
     *            当前位于的y坐标
     * @param floorno
     *            当前楼层编号
     * @param distance
     *            距离
     * @param maxCount
     *            最多多少个内容
     * @return 搜索的结果
     */
    public static native List<IMSearchResult> jniSearchByDistance(double x, double y, int floorno, double distance, int maxCount);

    /**
     * 根据类型和距离搜索
     *
     * @param x
     *            当前位于的x坐标
     * @param y
     *            当前位于的y坐标
     * @param floorno
     *            当前楼层编号
     * @param distance
     *            距离
     * @param keywords
     *            搜索的内容
     * @param maxCount
     *            最多多少个内容
     * @return　搜索的结果
     */
    public static native List<IMSearchResult> jniSearchByDistanceAndCat(double x, double y, int floorno, double distance, String keywords, int maxCount);


    /**
     * 根据ID和周边距离进行搜索
     *
     * @param id
     * @param distance
     * @param keywords
     * @param maxCount
     * @return
     */
    public static native List<IMSearchResult> jniSearchByIDAndCat(String id, double distance, String keywords, int maxCount);

    /**
     * 获取地图的角度
     *
     * @return 返回地图的角度
     */
    public static native float jniGetMapRotate();

    /**
     * 获取地图的倾斜度数
     *
     * @return 返回地图的倾斜度数
     */
    public static native float jniGetMapIncline();

    /**
     * 获取地图的缩放大小
     *
     * @return 返回地图的缩放大小
     */
    public static native float jniGetMapScale();

    /**
     * 获取地图搜偏移
     *
     * @return 返回地图的偏移x,y
     */
    public static native String jniGetMapTranslate();

    /**
     * 判断坐标是否在室内地图的范围内
     *
     * @param latitude
     * @param longitude
     * @return true:在范围内， false:不在范围内
     */
    public static native boolean jniPositionInBuilding(double latitude, double longitude);


    /**
     * 重置地图
     */
    public static native void jniResetMap();

    /**
     * 获取地图的比例尺
     *
     * @return 返回地图的比例尺的数值
     */
    public static native double jniGetScaleUnit();

    /**
     * 初始化室内地图管理器
     */
    public static native void jniInitCIMManager();

    /**
     * 设置APP的地址路径
     *
     * @param path
     *            app安装路径
     */
    public static native void jniSetAppDataPath(String path);

    /**
     * 获取建筑物数据版本(如果本地没有数据，或数据已损坏或版本号非最新：返回-1)
     *
     * @param building_id
     *            建筑物id
     * @return 数据版本号
     */
    public static native int jniGetBuildingDataVersion(String building_id);

    /**
     * 使用回调到地图中
     *
     * @param buf
     *            字节流
     * @param isLocalData
     */
    public static native void jniParseBuildingData(byte[] buf, boolean isLocalData);

    /**
     * 加载室内地图
     *
     * @param building_id
     *            建筑物iD
     * @param floorno
     *            楼层号
     * @return 0: 成功 其他：失败
     */
    public static native int jniLoadBuildingData(String building_id, int floorno);

    /**
     * 启动地图查找，可以在内存分配后进行。 否则在地图销毁后需要重启启动
     */
    public static native void jniSetupBuildingSearch();

    /**
     * 设置结束搜索
     *
     * @param isStop
     *            true:停止： false:开始
     */
    public static native void jniSetupSearchStop(boolean isStop);

    /**
     * 获得所有楼层信息List<IMFloorInfo>
     *
     * @param buildingId
     *            切换的building id
     */
    public static List<IMFloorInfo> getCurrentFloorInfoList(String buildingId) {
        // Always returns a list; it is empty when the native string is null or empty.
        List<IMFloorInfo> floorInfoList = new ArrayList<IMFloorInfo>();
        String floorInfosStr = jniGetBuildingFloorInfosString(buildingId);
        if (floorInfosStr == null || floorInfosStr.equals("")) {
            return floorInfoList;
        }
        // Records are separated by ';' and fields by ','. The first field must parse as an int and
        // at least three fields must be present; otherwise a NumberFormatException or
        // ArrayIndexOutOfBoundsException reaches the caller.
        String[] fInfos = floorInfosStr.split(";");
        for (String fInfo : fInfos) {
            // The limit -1 keeps trailing empty fields, so "2,a," still yields three fields, the
            // last one empty.
            String[] infoFields = fInfo.split(",", -1);
            IMFloorInfo imFloorInfo = new IMFloorInfo(Integer.parseInt(infoFields[0]), infoFields[1], infoFields[2]);
            // Inserting at index 0 reverses the native order: "1,a,b;2,c,d" puts floor 2 first,
            // then floor 1.
            floorInfoList.add(0, imFloorInfo);
        }
        return floorInfoList;
    }

    /**
     * Source of the records parsed by getCurrentFloorInfoList, its only caller.
     */
    private static native String jniGetBuildingFloorInfosString(String buildingId);

    /**
     * 获建筑物信息
     *
     * @param buildingId
     *            切换的building id
     */
    public static IMBuildingInfo getCurrentBuildingInfo(String buildingId) {
        // Returns null when the native side has nothing for the building. Otherwise the string
        // needs at least five comma-separated fields, with integers in the fourth and fifth. For
        // example, "a,b,c,3,1" gives three strings and the ints 3 and 1.
        IMBuildingInfo currentBuildingInfo = null;
        String buildingInfos = jniGetBuildingInfosString(buildingId);
        if (buildingInfos == null || buildingInfos.equals("")) {
            return currentBuildingInfo;
        }
        String[] bInfos = buildingInfos.split(",", -1);
        currentBuildingInfo = new IMBuildingInfo(bInfos[0], bInfos[1], bInfos[2], Integer.valueOf(bInfos[3]),
                        Integer.valueOf(bInfos[4]));
        return currentBuildingInfo;

    }

    /**
     * Source of the fields parsed by getCurrentBuildingInfo, its only caller.
     */
    private static native String jniGetBuildingInfosString(String buildingId);

    /**
     * 获得所有楼层检索的index
     *
     * @param buildingId
     *            切换的building id
     */
    public static native String jniGetBuildingFloorIndexesString(String buildingId);

    /**
     * 切换楼层索引
     *
     * @param floorNo
     *            切换的楼层 以 0为基准
     * @return 0: 成功 其他：失败
     */
    public static native int jniSwitchFloor(int floorNo);

    /**
     * 选择某一点
     *
     * @param x
     *            屏幕上的点的x坐标
     * @param y
     *            屏幕上的点的y坐标
     * @return 查找到的当前数值，以“-”隔开
     */
    public static native String jniSelectXY(float x, float y);

    /**
     * 选择单一属性
     *
     * @param propId
     *            属性
     * @return 查找到的当前数值，以“-”隔开
     */
    public static native int jniSelectFeature(String propId);


    /**
     * Joins IDs the same way as jniSetFeatureColor. A null or empty list returns -1; otherwise the
     * IDs are sent as "a;b" and 0 is returned. The native int result is ignored.
     */
    public static int jniSelectFeatureList(List<String> propIdList) {

        if (propIdList == null || propIdList.size() == 0) {
            return -1;
        }
        String propIds = "";
        for (String id : propIdList) {
            propIds = propIds + id + ";";
        }
        String ids = propIds.substring(0, propIds.length() - 1);
        jniSelectFeatures(ids);
        IMLog.logd("###### ---- ======= :" + ids);
        return 0;
    }

    /**
     * Called only through jniSelectFeatureList.
     */
    private static native int jniSelectFeatures(String ids);

    /**
     * 根据id显示状态
     *
     * @param idList
     *            属性
     * @return
     */

    public static int jniSelectSearchResultList(List<String> idList) {

        // Same contract as jniSelectFeatureList: -1 for a null or empty list, else 0, and the
        // native int result is discarded.
        if (idList == null || idList.size() == 0) {
            return -1;
        }
        String ids = "";
        for (String id : idList) {
            ids = ids + id + ";";
        }
        String joinedIds = ids.substring(0, ids.length() - 1);
        jniSelectSearch(joinedIds);
        return 0;
    }

    private static native int jniSelectSearch(String ids);

    /**
     * 获得该楼层所有的类型
     */
    public static List<String> getAllSearchTypeList() {
        // Never returns null. String.split drops trailing empty entries but keeps inner ones, so
        // "a;;b;" gives ["a", "", "b"].
        List<String> allType = new ArrayList<String>();

        String typeStr = jniGetAllSearchType();
        if (typeStr == null || typeStr.equals("")) {
            return allType;
        }
        String[] types = typeStr.split(";");

        for (String s : types) {
            allType.add(s);
        }
        return allType;
    }

    private static native String jniGetAllSearchType();

    public static native String jniGetCurrentBuildingId();

    /**
     * 获得当前楼层号
     *
     * @return 楼层号 以 0为基准
     */
    public static native int jniGetCurrentFloorNo();

    /**
     * 清理所有的缓存
     */
    public static native void jniClearAllCache();

    /**
     * 清理某个ＣＭＳ的缓存
     *
     * @param buildingId
     *            建筑物编号
     */
    public static native void jniClearCache(String buildingId);

    /**
     * 获得当前缓存id号
     *
     */
    public static List<String> jniGetAllCachedBuildingIdList() {
        // Splits the same way as getAllSearchTypeList: an empty list for a null or empty native
        // string, and "b1;b2;" gives ["b1", "b2"].
        List<String> cacheId = new ArrayList<String>();
        String cacheIdStr = jniGetCachedBuildingIds();
        if (cacheIdStr == null || cacheIdStr.equals("")) {
            return cacheId;
        }
        String[] cacheLst = cacheIdStr.split(";");
        for (String s : cacheLst) {
            cacheId.add(s);
        }
        return cacheId;
    }

    private static native String jniGetCachedBuildingIds();

    /**
     * 设置以ＧＰＳ位置为中心
     *
     * @param x
     *            gps经度坐标
     * @param y
     *            gps纬度坐标
     * @return 0 成功 其他：失败
     */
    public static native int jniSetLocationCenter(double x, double y);

    /**
     * 设置以屏幕中心为参考系
     *
     * @param x
     *            屏幕中心经度坐标
     * @param y
     *            屏幕中心纬度坐标
     * @return 0 成功 其他：失败
     */
    public static native int jniSetScreenCenter(double x, double y);

    /**
     * 根据ID设置中心
     *
     * @param ID
     *            cmsid
     */
    public static native void jniSetFeatureCenter(String ID);

    public static native void jniUpdateTextTexture(int[] pixels, float[] textWidths, int[] lineXYWidths);

    /**
     * Expects "x,y" from the native side, so "12.5,40.0" gives IMPoint(12.5, 40.0). Fields after
     * the second are ignored. Fewer than two fields, including an empty string, returns null, and
     * a non-numeric field throws NumberFormatException.
     */
    public static IMPoint jniConvertScreenToCoordinate(double x, double y) {
        String resultString = jniConvertScreenToWorld(x, y);
        String[] coordinates = resultString.split(",");
        if (coordinates.length < 2) {
            return null;
        }
        String xStr = coordinates[0];
        String yStr = coordinates[1];
        double dx = Double.valueOf(xStr);
        double dy = Double.valueOf(yStr);
        return new IMPoint(dx, dy);
    }

    /**
     * 地图坐标转换,屏幕转地图
     *
     * @param x
     * @param y
     * @return
     */
    private static native String jniConvertScreenToWorld(double x, double y);

    /**
     * 获取在屏幕上的2d坐标
     *
     * @param x
     *            地图x坐标
     * @param y
     *            地图y坐标
     * @return x,y
     */
    public static IMPoint jniConvertCoordinateToScreen(double x, double y) {
        // Parses the native "x,y" result the same way as jniConvertScreenToCoordinate and returns
        // null when fewer than two fields come back.
        String resultString = jniConvertWorldToScreen(x, y);
        String[] coordinates = resultString.split(",");
        if (coordinates.length < 2) {
            return null;
        }
        String xStr = coordinates[0];
        String yStr = coordinates[1];
        double dx = Double.valueOf(xStr);
        double dy = Double.valueOf(yStr);
        return new IMPoint(dx, dy);
    }

    private static native String jniConvertWorldToScreen(double x, double y);

    /**
     * 是否打印golog
     * 
     * @param open
     */
    public static native void jniSetLogOpen(boolean open);

    /**
     *
     * @param show true 不显示
     */
    public static native void jniSetDrawExtensionEnable(boolean show);

    public static native void jniSetExtensionData(byte[] data);

    public static native int jniDrawExtension();

    public static native String jniGetOutDoorText(int[] colors);

    public static native void jniSetOutDoorText(int[] pixels, float[] textWidths, float lineHeight, int width,
                                                int height);

    // 操作，建议在drawframe之前执行
    public static native void jniOperateBeforDraw();

    // 设置点的图标
    public static native int jniSetIconByInterface(int[] location, int locationSize, int cacheId, String iconfileName);

    // 获得点的相关详细信息
    public static native String jniGetExtensionDetail(String featureName);

    /**
     * @Description:创建自定义点线面
     * @param longitudeList
     *            经度列表
     * @param latitudeList
     *            纬度列表
     * @param floorno
     *            所处的楼层
     * @param shapeName 绘图数据对象的名称
     * @return customID 三种地图对象的组合id
     */
    public static native int jniCreateCustomPolyline(double[] longitudeList, double[] latitudeList, int floorno, String shapeName);

    public static native int jniCreateCustomPolygon(double[] longitudeList, double[] latitudeList, int floorno, String shapeName);

    public static native int jniCreateCustomPointImage(String fileBuffer, int[] colors, int pointSize, int fileSize,
                                                       int fileLength, int fileWidth, double longitude, double latitude, int floorno, String name);

    /**
     * @Description: 修改自定义点线面
     * @param id
     *            图标名字
     * @param type
     *            显示类型 <0 修改我属性 =0, 显示我 >0 显示我，并设置属性
     * @param data
     *            修改的属性
     * @return 0成功
     */
    public static native int jniModifyCustomShape(String id, int type, String data);

    /**
     * @Description:删除自定义点线面
     * @param name
     *            图标名字
     * @return 0成功 其他失败
     */
    public static native int jniDeleteCustomShape(String name);

    /**
     * 修改标注的位置
     * @param cmsId marker对应的id
     * @param longitude 经度
     * @param latitude 纬度
     * @param floor 楼层
     */
    public static native int jniModifyMarkerPosition(String cmsId, double longitude, double latitude, int floor);

    /**
     * 经纬度转换成米
     * @param longitude 经度
     * @param latitude 维度
     * @return json串
     */
    public static native String jniLngLatToMeter(double longitude,double latitude);

    /**
     * 米转换为经纬度
     * @param x x轴
     * @param y y轴
     * @return String json
     */
    public static native String jniMeterToLngLat(double x, double y);
}
