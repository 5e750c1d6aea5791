package com.amap.api.im.listener;

/**
 * Callbacks for floor changes, POI and marker selection, taps and map gestures. Tilt, scale,
 * translate and rotate each have a Begin, an in-progress and an End callback.
 */
public interface IMMapEventListener {

	/**
	 * 楼层变换
	 * 
	 * @param floorNo
	 *            0-地上，负数-地下
	 */
	public void onFloorChange(int floorNo);

	/**
	 * poi选中回调（即地图上有poi被选中）
	 * 
	 * @param featureID
	 *            POI的CMSID
	 */
	public void onSelectedPoi(String featureID);

	/**
	 * 用户点击回调
	 *
	 * @param longitude
	 *            地图中心的经度坐标
	 * @param latitude
	 *            地图中心纬度坐标
	 */
	public void onSingleTap(double longitude, double latitude);

	/**
	 * 用户双击回调
	 */
	public void onDoubleTap();

	/**
	 * 用户长按回调
	 * 
	 * @param longitude
	 *            地图中心的经度坐标
	 * @param latitude
	 *            地图中心纬度坐标
	 */
	public void onLongPress(double longitude, double latitude);

	public void onLongPress();

	/**
	 * 地图开始倾斜时回调
	 */
	public void onInclineBegin();

	/**
	 * 地图倾斜时回调
	 *
	 * @param incline
	 *            地图初始角度
	 * @param begin
	 *            起始角度
	 * @param end
	 *            结束角度
	 */
	public void onIncline(float incline, float begin, float end);

	/**
	 * 地图结束倾斜时回调
	 */
	public void onInclineEnd();

	/**
	 * 开始缩放时回调（调用该方法时地图不一定发生缩放）
	 */
	public void onScaleBegin();

	/**
	 * 正在缩放时回调
	 * 
	 * @param scale
	 *            缩放中心
	 * @param begin
	 *            初始缩放
	 * @param end
	 *            完成缩放
	 */
	public void onScale(float scale, float begin, float end);

	/**
	 * 结束缩放时回调
	 */
	public void onScaleEnd();

	/**
	 * 开始移动时回调（调用该方法时地图不一定发生移动）
	 */
	public void onTranslateBegin();

	/**
	 * 地图移动过程中回调
	 *
	 * @param x
	 *            地图中心x坐标
	 * @param y
	 *            地图中心y坐标
	 */
	public void onTranslate(float x, float y);

	/**
	 * 地图结束移动时回调
	 */
	public void onTranslateEnd();

	/**
	 * 地图开始旋转时回调
	 */
	public void onRotateBegin();

	/**
	 * 地图正在旋转时回调
	 *
	 * @param rotate
	 *            旋转中心
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public void onRotate(float rotate, float x, float y);

	/**
	 * 地图旋转结束时回调
	 */
	public void onRotateEnd();

	public void onFrameDrawOver();

	/**
	 * marker点击回调
	 *
	 * @param showText
	 *            marker中显示的文字
	 */
	void onMarkerClick(String showText);
}
