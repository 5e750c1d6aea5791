/*
 * Holds one pending HTTP request with its body fitted to the stated length.
 */
package com.amap.api.navi.network;

/**
 * 一个待执行的HTTP请求
 */
public class NetworkRequest {
	String url;

	/**
	 * 0 POST，其他 GET
	 */
	int method;

	String params;

	int type;

	int tag;

	byte[] body;

	public NetworkRequest(String url, int method, String params, int type, int tag, byte[] body,
			int bodyLength) {
		this.url = url;
		this.method = method;
		this.params = params;
		this.type = type;
		this.tag = tag;
		// The given array is kept when its length already equals bodyLength. Otherwise it is
		// copied, either cut short or zero-padded to bodyLength.
		this.body = body == null || body.length == bodyLength ? body
				: java.util.Arrays.copyOf(body, bodyLength);
	}
}
