/*
 * Maps the method names the route URL builder uses onto the BaseUrlBuilder helpers. Subclasses
 * supply only the current server type.
 */
package com.amap.api.im.net;

import android.content.Context;

import com.amap.api.im.data2.BaseUrlBuilder;

import java.util.Map;

/**
 * Common part of net.IndoorRouteUrlBuilder: the request fields, key and signing, shared with
 * data2.BaseUrlBuilder.
 */
public abstract class RouteRequestBase extends BaseUrlBuilder {

	/**
	 * Stays empty until setBuildingId is called. A null passed to the setter is stored as given.
	 */
	protected String buildingId = "";

	public void setBuildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	/**
	 * The serverType argument is not used; the key is always resolved for data2.ServerType.LBS.
	 */
	protected String loadKey(Context context, ServerType serverType) {
		return resolveKey(context, com.amap.api.im.data2.ServerType.LBS);
	}

	protected String getSignKey(Context context) {
		return getAppSignature(context);
	}

	protected String getSignContent(Map<String, String> params) {
		return buildParamString(params);
	}

	protected String replaceCharAt(String s, int index, char c) {
		return padTimestamp(s, index, c);
	}

	protected String getQueryString(Map<String, String> params) {
		return buildQueryString(params);
	}

	public abstract ServerType getCurrentServerType();
}
