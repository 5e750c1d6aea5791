package com.amap.api.im.net;

import com.amap.api.im.data2.DataFetcher;

/**
 * The request connect timeout in milliseconds, as data2.DataFetcher applies it.
 */
public class TimeoutConfig {

	public static int getTimeout() {
		return DataFetcher.getConnectTimeout();
	}

	public static void setTimeout(int ms) {
		DataFetcher.setConnectTimeout(ms);
	}
}
