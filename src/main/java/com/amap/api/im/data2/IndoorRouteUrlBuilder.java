/*
 * Builds signed URLs for indoor route requests between two places in one building, each given
 * either as a POI id (idtype 1) or as an "x,y,floor" coordinate (idtype 3). The four public
 * builders fill a sorted parameter map with the same shared entries and differ only in the start
 * and stop entries; signUrl then adds scode and ts. Each builder returns an empty string when no
 * key could be resolved. The base URL comes from the static defaultServerType, and only LBS and
 * LBS_TEST yield a host.
 */
package com.amap.api.im.data2;

import android.content.Context;

import com.amap.api.im.util.IMUtils;

import java.util.Map;
import java.util.TreeMap;

public class IndoorRouteUrlBuilder extends BaseUrlBuilder {
	private final String restapiHost = "http://restapi.amap.com";
	private final String restapiPath = "/v3/indoor/indoorroute";

	private final String lbsTestHost = "http://100.69.205.97:8099";
	private final String lbsTestPath = "/v3/indoor/indoorroute";
	
	private static ServerType defaultServerType = ServerType.LBS;

	public IndoorRouteUrlBuilder(Context context) {

		this.context = context;
		key = resolveKey(context, defaultServerType);
		
		// Inherited field sent as algorithmtype in every route request.
		algorithmType = "0";
	}

	/**
	 * poiId must already be set, as RoutePlanningTask does, because it is sent as buildingid.
	 */
	public String buildPoiToPoiUrl(String startPoi, String stopPoi) {
		if (key == null) {
			return "";
		}

		Map params = new TreeMap();

		params.put("from", from);
		params.put("restype", "1");
		params.put("buildingid", poiId);
		params.put("key", key);

		params.put("startidtype", "1");
		params.put("start", startPoi);

		params.put("stopidtype", "1");
		params.put("stop", stopPoi);

		params.put("algorithmtype", algorithmType);
		params.put("charset", charset);

		return signUrl(params);
	}

	public String buildPointToPoiUrl(String startFloor, String startX, String startY, String stopPoi) {
		if (key == null) {
			return "";
		}

		Map params = new TreeMap();

		params.put("from", from);
		params.put("restype", "1");
		params.put("buildingid", poiId);
		params.put("key", key);

		params.put("startidtype", "3");
		// The coordinate puts the floor last: x "12.5", y "30" and floor "2" become "12.5,30,2".
		String start = startX + "," + startY + "," + startFloor;
		params.put("start", start);

		params.put("stopidtype", "1");
		params.put("stop", stopPoi);

		params.put("algorithmtype", algorithmType);
		params.put("charset", charset);

		return signUrl(params);
	}
	
	public String buildPoiToPointUrl(String startPoi, String stopFloor, String stopX, String stopY) {
		
		if (key == null) {
			return "";
		}

		Map params = new TreeMap();

		params.put("from", from);
		params.put("restype", "1");
		params.put("buildingid", poiId);
		params.put("key", key);

		params.put("startidtype", "1");
		params.put("start", startPoi);

		params.put("stopidtype", "3");
		String stop = stopX + "," + stopY + "," + stopFloor;
		params.put("stop", stop);

		params.put("algorithmtype", algorithmType);
		params.put("charset", charset);

		return signUrl(params);
	}

	public String buildPointToPointUrl(String startFloor, String startX, String startY, 
			String stopFloor, String stopX, String stopY) {
		if (key == null) {
			return "";
		}

		Map params = new TreeMap();

		params.put("from", from);
		params.put("restype", "1");
		params.put("buildingid", poiId);
		params.put("key", key);

		params.put("startidtype", "3");
		String start = startX + "," + startY + "," + startFloor;
		params.put("start", start);

		params.put("stopidtype", "3");
		String stop = stopX + "," + stopY + "," + stopFloor;
		params.put("stop", stop);

		params.put("algorithmtype", algorithmType);
		params.put("charset", charset);

		return signUrl(params);
	}

	/**
	 * Signs the content signature:package:shortened timestamp:parameter string; unlike the map
	 * builder, the MD5 text is appended as scode without lowercasing. Parameters come out in
	 * TreeMap order.
	 */
	private String signUrl(Map params) {
		String url = "";

		String packageName = context.getPackageName();
		String sHA1 = getAppSignature(context);

		String encript = sHA1 + ":" + packageName;

		String paramStr = buildParamString(params);
		System.out.println(paramStr);

		String ts = String.valueOf(System.currentTimeMillis());
		ts = padTimestamp(ts, ts.length() - 2, '1');

		// the signature uses the timestamp without its last three digits
		String content = encript + ":" + ts.substring(0, ts.length() - 3) + ":" + paramStr;

		String scode = IMUtils.getMd5StandardString(content);

		StringBuffer buffer = new StringBuffer(buildQueryString(params));

		buffer.append("&scode=" + scode);
		buffer.append("&ts=" + ts);

		// Uses the static server type, so every instance shares the same host.
		url = this.getBaseUrl(defaultServerType) + "?";
		url += buffer;

		System.out.println(url);
		return url;
	}
	
	/**
	 * Any server type other than LBS and LBS_TEST gives an empty base, leaving only the query
	 * text.
	 */
	private String getBaseUrl(ServerType serverType) {
		String url = "";

		if (serverType == ServerType.LBS) {
			url = restapiHost + restapiPath;
		} else if (serverType == ServerType.LBS_TEST) {
			url = lbsTestHost + lbsTestPath;
		}

		return url;
	}

}
