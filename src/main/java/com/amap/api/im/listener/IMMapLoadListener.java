package com.amap.api.im.listener;

/**
 * Final outcome of a map load. IMMapLoadTask can call onMapLoadSuccess twice for one load: once
 * after a good cache load, and again after the download reloads the map.
 */
public interface IMMapLoadListener {

	/**
	 * 地图加载成功
	 */
	public void onMapLoadSuccess();

	/**
	 * 地图加载失败
	 * 
	 * @param errorCode
	 *            地图加载失败的状态码(详见枚举类型)
	 */
	public void onMapLoadFailure(MapLoadStatus errorCode);
}
