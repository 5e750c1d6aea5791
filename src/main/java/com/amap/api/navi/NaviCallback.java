package com.amap.api.navi;

/**
 * 网络请求回调
 */
public interface NaviCallback {
	/**
	 * 收到应答数据（HTTP 200）
	 */
	void onDataReceived(int type, int tag, byte[] data, int len);

	/**
	 * 请求状态：1 成功，2 失败
	 */
	void onStatusChanged(int type, int tag, int status);
}
