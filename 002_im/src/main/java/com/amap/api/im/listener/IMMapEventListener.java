package com.amap.api.im.listener;

/**
* 地图事件接口
* 
* 
*/
public interface IMMapEventListener {
	
	/**
	* 楼层切换时监听
	* @param newFloor 新的楼层号
	*/
	public void onFloorChange(int newFloor);

	/**
	* 地图点选中POI点时事件
	* @param id 选中的poiid
	*/
	public void onSelectedPoi(String id);
	
	/**
	* 地图单击事件
	* @param x 点击位置的X坐标
	* @param y 点击位置的y坐标
	*/
	public void onSingleTap(double x, double y);

	public void onDoubleTap();

	public void onLongPress();
	
	/**
	 * Incline, scale, translate and rotate each have a Begin, an ongoing and an End method. An
	 * implementation must supply all three.
	 */
	public void onInclineBegin();

	public void onIncline(float angle, float focusX, float focusY);

	public void onInclineEnd();

	public void onScaleBegin();

	public void onScale(float scale, float focusX, float focusY);

	public void onScaleEnd();

	public void onTranslateBegin();

	public void onTranslate(float offsetX, float offsetY);

	public void onTranslateEnd();

	public void onRotateBegin();

	public void onRotate(float angle, float focusX, float focusY);

	public void onRotateEnd();
}
