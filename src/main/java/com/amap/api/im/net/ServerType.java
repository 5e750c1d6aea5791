package com.amap.api.im.net;

/**
 * The servers net.IndoorRouteUrlBuilder can address.
 */
public enum ServerType {
	LBS, LBS_TEST, AOS, AOS_TEST
}
