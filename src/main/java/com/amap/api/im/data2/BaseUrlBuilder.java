package com.amap.api.im.data2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.amap.api.im.util.IMUtils;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;

/**
 * Common part of the signed request URLs: the request fields, the API key and app signature the
 * request is signed with, and the parameter strings.
 */
public abstract class BaseUrlBuilder {

	/** Manifest meta-data of the application that holds the API key. */
	public static final String KEY_META_DATA = "com.amap.api.im.apikey";

	protected Context context = null;
	protected String key = null;
	protected String from = "indoor_sdk";
	protected String poiId = "";
	protected String version = "";
	protected String algorithmType = "";
	protected String charset = "utf-8";

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The API key from the application's manifest meta-data, or null when it has none.
	 */
	protected String resolveKey(Context context, ServerType serverType) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			return metaData == null ? null : metaData.getString(KEY_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * SHA-1 fingerprint of the app's signing certificate as colon separated hex ("AB:01:..."), or ""
	 * when the package carries no signature.
	 */
	protected String getAppSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			Signature signature = info.signatures[0];
			byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				if (i > 0) {
					sb.append(':');
				}
				sb.append(IMUtils.bytesToHexStr(new byte[] { digest[i] }).toUpperCase());
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The signed form of the parameters: "k1=v1&k2=v2" in the map's order, values as they are.
	 */
	protected String buildParamString(Map params) {
		StringBuilder sb = new StringBuilder();
		for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * The query form of the parameters: the same "k1=v1&k2=v2" as buildParamString.
	 */
	protected String buildQueryString(Map params) {
		return buildParamString(params);
	}

	/**
	 * s with the character at index replaced by c.
	 */
	protected String padTimestamp(String s, int index, char c) {
		char[] chars = s.toCharArray();
		chars[index] = c;
		return new String(chars);
	}
}
