package com.amap.api.im.data2;

/**
 * The servers the URL builders can address.
 */
public enum ServerType {
	LBS, LBS_TEST, SDK, SDK_TEST
}
