/*
 * Static, stateless helpers for the route code. They log errors under the "navi" tag, measure
 * great-circle distance and bearing between coordinates in degrees, project a point onto a
 * segment, step from one point toward another, parse polylines of semicolon-separated pairs,
 * gunzip response bytes, and format distance and time text. parsePolyline, gunzip and toNumber
 * turn bad input into zeros or empty results instead of throwing.
 */
package com.amap.api.navi.network;

import android.util.Log;

import com.amap.api.navi.crypto.CodecUtil;
import com.amap.api.navi.model.NaviLatLng;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航工具：错误记录、坐标计算、折线解析、解压和文字格式
 */
public class ErrorReporter {
	/**
	 * Mean Earth radius in metres for the haversine formula.
	 */
	private static final double EARTH_RADIUS = 6371000;

	public static void report(Throwable e) {
		Log.w("navi", "error", e);
	}

	/**
	 * 两点间的直线距离（米）
	 */
	public static double calculateLineDistance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine: points one degree of latitude apart on the same meridian give a ≈ 7.615e-5
		// and a distance of about 111,195 m.
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// The min(1, …) keeps rounding from pushing asin's argument above 1 for nearly opposite
		// points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	public static int calculateDistance(NaviLatLng a, NaviLatLng b) {
		// The cast truncates, so 0.9 m becomes 0.
		return (int) calculateLineDistance(a.getLatitude(), a.getLongitude(), b.getLatitude(),
				b.getLongitude());
	}

	/**
	 * 同calculateDistance
	 */
	public static int distance(NaviLatLng a, NaviLatLng b) {
		return calculateDistance(a, b);
	}

	/**
	 * 从第一点到第二点的方向角，从正北起逆时针计（0-360度），与定位方向取360减后的值相比
	 */
	public static double calculateBearing(double lat1, double lng1, double lat2, double lng2) {
		// Scales the longitude difference by the cosine of the mean latitude so that east and
		// north are in comparable units, a flat-plane approximation.
		double east = (lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double north = lat2 - lat1;
		double clockwise = Math.toDegrees(Math.atan2(east, north));
		// atan2 gives -180 to 180 clockwise from north; 720 minus that lies in 540 to 900, and mod
		// 360 brings it to 0 to 360 counter-clockwise. Due east gives 90, so the result is 270.
		return (720 - clockwise) % 360;
	}

	/**
	 * 点p在线段a-b上的垂足（落在线段外时取最近的端点）
	 */
	public static NaviLatLng projectToSegment(NaviLatLng a, NaviLatLng b, NaviLatLng p) {
		// Works on a flat plane scaled at a's latitude and clamps t to [0,1]. For a=(0,0),
		// b=(0,2), p=(1,1): t=0.5, so the result is (0,1). If a equals b, the result is a.
		double scale = Math.cos(Math.toRadians(a.getLatitude()));
		double bx = (b.getLongitude() - a.getLongitude()) * scale;
		double by = b.getLatitude() - a.getLatitude();
		double px = (p.getLongitude() - a.getLongitude()) * scale;
		double py = p.getLatitude() - a.getLatitude();
		double len2 = bx * bx + by * by;
		double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
		return new NaviLatLng(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()),
				a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
	}

	/**
	 * 从from向toward方向走metres米处的点
	 */
	public static NaviLatLng getPointAtDistance(NaviLatLng from, NaviLatLng toward, int metres) {
		double total = calculateLineDistance(from.getLatitude(), from.getLongitude(),
				toward.getLatitude(), toward.getLongitude());
		// t is not clamped, so metres beyond the distance between the points go past toward. For a
		// 200 m span, 50 m gives t=0.25. Equal points return from's coordinates.
		double t = total == 0 ? 0 : metres / total;
		return new NaviLatLng(from.getLatitude() + t * (toward.getLatitude() - from.getLatitude()),
				from.getLongitude() + t * (toward.getLongitude() - from.getLongitude()));
	}

	/**
	 * 同getPointAtDistance
	 */
	public static NaviLatLng getPointTowards(NaviLatLng from, NaviLatLng toward, int metres) {
		return getPointAtDistance(from, toward, metres);
	}

	public static NaviLatLng getCenter(double swLat, double swLng, double neLat, double neLng) {
		return new NaviLatLng((swLat + neLat) / 2, (swLng + neLng) / 2);
	}

	/**
	 * 请求中的坐标文字："经度,纬度"，六位小数
	 */
	public static String formatLatLng(NaviLatLng latLng) {
		// Longitude comes before latitude, the reverse of NaviLatLng's constructor, and Locale.US
		// keeps the decimal point a dot.
		return String.format(Locale.US, "%.6f,%.6f", CodecUtil.roundToSixDecimals(latLng.getLongitude()),
				CodecUtil.roundToSixDecimals(latLng.getLatitude()));
	}

	/**
	 * 解析"经度,纬度;经度,纬度;…"形式的折线，没有时为空列表
	 */
	public static List<NaviLatLng> parsePolyline(JSONObject object, String key) {
		List<NaviLatLng> points = new ArrayList<NaviLatLng>();
		// A missing key gives an empty string, which splits into one empty piece; that piece is
		// skipped, so the result is an empty list.
		String polyline = object.optString(key);
		for (String pair : polyline.split(";")) {
			String[] lngLat = pair.split(",");
			if (lngLat.length == 2) {
				// Pairs are written longitude,latitude, so index 1 becomes the latitude. Pieces
				// without exactly two parts are skipped, and unparsable numbers become 0.
				points.add(new NaviLatLng(toNumber(lngLat[1]), toNumber(lngLat[0])));
			}
		}
		return points;
	}

	/**
	 * gzip解压，失败时为空数组
	 */
	public static byte[] gunzip(byte[] data) {
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			byte[] result = CodecUtil.readStream(in);
			in.close();
			return result;
		} catch (Throwable e) {
			// Any failure, including null input, is logged and gives an empty array, so callers
			// can't tell a failure from an empty payload.
			report(e);
			return new byte[0];
		}
	}

	public static String getJsonValue(JSONObject object, String key) throws JSONException {
		// Unlike parsePolyline, a missing key throws JSONException here.
		return object.getString(key);
	}

	public static double toNumber(String text) {
		try {
			// Null, blank or non-numeric text ends in the catch and yields 0.
			return Double.parseDouble(text.trim());
		} catch (Throwable e) {
			return 0;
		}
	}

	public static int toInt(String text) {
		// The cast truncates, so "12.9" gives 12; values beyond the int range saturate at
		// Integer.MAX_VALUE or MIN_VALUE.
		return (int) toNumber(text);
	}

	/**
	 * 距离文字：1000米以上为公里
	 */
	public static String format(int metres) {
		// 1500 gives "1.5公里" and 999 gives "999米".
		if (metres >= 1000) {
			return String.format(Locale.US, "%.1f公里", metres / 1000.0);
		}
		return metres + "米";
	}

	/**
	 * 已成文字的值原样返回（见formatTime）
	 */
	public static String format(String text) {
		// Returns the same object, so null stays null.
		return text;
	}

	/**
	 * 时间文字：小时和分钟，不足一分钟按一分钟计
	 */
	public static String formatTime(int seconds) {
		// Rounds up to whole minutes. 61 s gives 2 minutes, 3600 s gives "1小时", and 3660 s gives
		// 61 minutes, which prints as "1小时1分钟".
		int minutes = (seconds + 59) / 60;
		if (minutes >= 60) {
			return minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
		}
		return minutes + "分钟";
	}
}
