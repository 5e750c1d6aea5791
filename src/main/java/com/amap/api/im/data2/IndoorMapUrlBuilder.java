/*
 * Builds the URL that fetches one building's map data. The static defaultServerType picks the
 * scheme: SDK and SDK_TEST go to buildSdkUrl, which uses fixed parameters and an uppercase MD5
 * sign over poiId. Every other type goes to buildRequestUrl, which signs the sorted parameters
 * with the app signature, the package name and a timestamp. The key is resolved once in the
 * constructor for the server type current at that moment.
 */
package com.amap.api.im.data2;

import android.content.Context;

import com.amap.api.im.util.IMLog;
import com.amap.api.im.util.IMUtils;

import java.util.Map;
import java.util.TreeMap;

public class IndoorMapUrlBuilder extends BaseUrlBuilder {
	private String serviceType = "sdk";

	private final String lbsHost = "http://restapi.amap.com";
	private final String lbsPath = "/v3/indoor/indoormaps";

	private final String lbsTestHost = "http://100.69.205.97:8099";
	private final String lbsTestPath = "/v3/indoor/indoormaps";

	private final String sdkHost = "http://indoor.amap.com";
	private final String sdkPath = "/ws/mapapi/indoor_maps";

	private final String sdkTestHost = "http://10.101.66.34";
	private final String sdkTestPath = "/ws/mapapi/indoor_maps";

	/**
	 * Static and shared, so changing it switches every later build, but an instance keeps the key
	 * resolved when it was constructed.
	 */
	protected static ServerType defaultServerType = ServerType.LBS;

	public IndoorMapUrlBuilder(Context context) {
		this.context = context;
		key = resolveKey(context, defaultServerType);
	}

	public String buildUrl() {
		String url = "";

		if (defaultServerType == ServerType.SDK
				|| defaultServerType == ServerType.SDK_TEST) {
			url = buildSdkUrl(defaultServerType);
		} else {
			url = buildRequestUrl(defaultServerType);

		}

		return url;
	}

	/**
	 * Returns null without a key. TreeMap sorts the parameters by name, so both the signed string
	 * and the query list follow the order from, key, poiid, servicetype, version.
	 */
	public String buildRequestUrl(ServerType serverType) {
		if (key == null) {
			return null;
		}
		String url = "";
		
		Map params = new TreeMap();
		params.put("from", from);
		params.put("key", key);
		params.put("poiid", poiId);
		params.put("servicetype", serviceType);
		params.put("version", version);
		
		String packageName = context.getPackageName();
		String sHA1 = getAppSignature(context);
		// The app signature and package name, joined by a colon, start the signed content.
		String encript = sHA1 + ":" + packageName;

		String paramStr = buildParamString(params);
		String ts = String.valueOf(System.currentTimeMillis());
		ts = padTimestamp(ts, ts.length() - 2, '1');

		// the signature uses the timestamp without its last three digits
		String content = encript + ":" + ts.substring(0, ts.length() - 3) + ":" + paramStr;

		// The hash is lowercased before it is appended as scode; the full ts goes into the query
		// while the signature uses the shortened one.
		String scode = IMUtils.getMd5StandardString(content);
		scode = scode.toLowerCase();
		
		StringBuffer requestUrl = new StringBuffer(buildQueryString(params));
		url = getBaseUrl(serverType) + "?";
		
		requestUrl.append("&scode=" + scode);
		requestUrl.append("&ts=" + ts);
		url += requestUrl.toString();

		System.out.println(url);
		IMLog.logd("#######wholeURLStr:"+url);

		return url;
	}
	
	/**
	 * Returns an empty string for a server type that is not listed.
	 */
	private String getBaseUrl(ServerType serverType) {
		String url = "";

		if (serverType == ServerType.LBS) {
			url = lbsHost + lbsPath;
		} else if (serverType == ServerType.LBS_TEST) {
			url = lbsTestHost + lbsTestPath;
		} else if (serverType == ServerType.SDK) {
			url = sdkHost + sdkPath;
		} else if (serverType == ServerType.SDK_TEST) {
			url = sdkTestHost + sdkTestPath;
		}

		return url;
	}

	/**
	 * Ignores the key and version fields: from and servicetype are local values, version is always
	 * 0, and the sign is an uppercase MD5 of fixed text around poiId.
	 */
	private String buildSdkUrl(ServerType serverType) {
		String url = "";
		String serviceType = "sdk";
		String from = "indoor_service_test";

		url = getBaseUrl(serverType) + "?";
		url += "from=" + from;
		url += "&poiid=" + poiId;
		url += "&servicetype=" + serviceType;
		url += "&output=" + "bin";

		String str = "autonavi" + poiId + "@SIGN_SECRET_PLACEHOLDER";
		String sign = IMUtils.getMd5StandardString(str);
		url += "&sign=" + sign.toUpperCase();
		url += "&version=" + "0";
		url += "&channel=" + "autonavi";
		url += "&allfloors=" + "true";
		return url;
	}
}
