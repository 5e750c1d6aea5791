/*
 * Keeps the developer key read from the app manifest and builds X-INFO text from the package name,
 * device model and SDK level, optionally with a time token. init has to run first; until then the
 * key and the package name stay empty.
 */
package com.amap.api.navi.crypto;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用信息：开发者Key（应用清单meta-data "com.amap.api.navi.apikey"）和请求头X-INFO
 */
public class AmapInfoUtil {
	private static AmapInfoUtil instance;

	private static String key = "";

	private String packageName = "";

	/**
	 * 从应用清单读取Key
	 */
	public static synchronized void init(Context context) {
		AmapInfoUtil util = getInstance(context);
		// The singleton is created even for a null context, but then its package name and the key
		// stay as they were.
		if (context == null) {
			return;
		}
		util.packageName = context.getPackageName();
		// Resetting first means a later init on a manifest without the entry leaves the key empty
		// rather than keeping the old one.
		key = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.getString("com.amap.api.navi.apikey") != null) {
				key = info.metaData.getString("com.amap.api.navi.apikey");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context is not used; every caller gets the same instance.
	 */
	public static synchronized AmapInfoUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AmapInfoUtil();
		}
		return instance;
	}

	/**
	 * 开发者Key，没有时为空
	 */
	public static String getKey() {
		return key;
	}

	/**
	 * 签名用的令牌：开发者Key
	 */
	public String getToken() {
		return key;
	}

	/**
	 * X-INFO：包名、机型和系统版本；withTime时加时间令牌
	 */
	public String getXInfo(boolean withTime) {
		String info = "pkg=" + packageName + "&model=" + Build.MODEL + "&os=" + Build.VERSION.SDK_INT;
		return withTime ? info + "&ts=" + CodecUtil.buildTimeToken() : info;
	}

	/**
	 * 带请求数据的X-INFO
	 */
	public String getXInfoWithParams(String params) {
		return params == null ? getXInfo(true) : getXInfo(true) + "&" + params;
	}
}
