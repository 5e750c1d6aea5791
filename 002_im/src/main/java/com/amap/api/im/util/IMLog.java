package com.amap.api.im.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class IMLog {
	final static private String MAP_TAG = "IMRender";
	static private boolean mDebug = false;
	static private long gLastTime = 0;
	static private Map gLogMap = new HashMap();
	
	static void Logd(String tag, String msg) {
		// 确保标签带有IMRender前缀
		if (tag.indexOf(MAP_TAG) < 0) {
			tag = MAP_TAG + ":" + tag;
		}
		Log.d(tag, msg);
	}

	public static void logdTime(String msg) {
		long current = System.currentTimeMillis();
		// Seconds since the previous call. On the first call gLastTime is 0, so the result is the
		// time since the epoch.
		double diffTime = (double)(current - gLastTime)/1000.0;
		gLastTime = current;
		
		logd("-> diffTime:" + diffTime + ", msg:" + msg, 2);
	}

	public static void logdTimeAvg(String tag) {
		long current = System.currentTimeMillis();
		
		// Timings are kept per tag in an unsynchronized map. A new tag starts at the current time,
		// so its first step adds 0.
		LogInfo logInfo = (LogInfo)gLogMap.get(tag);
		if (null == logInfo) {
			logInfo = new LogInfo();
			logInfo.mTagName = tag;
			logInfo.mLastTime = current;
			gLogMap.put(tag, logInfo);
		}
		
		logInfo.mStepCount++;

		// Average = total / steps, e.g. calls at 0 s, 2 s and 4 s give a total of 4 over 3 steps,
		// about 1.33.
		double diffTime = (double)(current - logInfo.mLastTime)/1000.0;
		logInfo.mTotalTime += diffTime;
		
		logInfo.mLastTime = current;
		
		logd("-> tag:" + tag +", diffTime:" + diffTime + ", " + logInfo.mTotalTime + ", " + logInfo.mStepCount + ", " + (logInfo.mTotalTime/logInfo.mStepCount), 2);
	}

	public static void logd(String msg, int code) {
		if (!isDebug()) {
			return;
		}

		Throwable tr = new Error();
		// code is a stack depth. 0 is this method, 1 is its direct caller, so 2 reaches the code
		// that called a public wrapper and 3 goes one frame further.
		StackTraceElement element = tr.getStackTrace()[code];
		// Strips "(File:line)", e.g. "com.a.B.m(B.java:10)" gives "com.a.B.m". Without "$", sLevel
		// is ".B.m" and detail is ".B.m(B.java:10)".
		String stack = element.toString(), info = stack.substring(0,
				stack.lastIndexOf("("));
		int ndx1 = info.lastIndexOf("$");
		String detail;
		String sLevel;
		if (ndx1 < 0) {
			ndx1 = info.lastIndexOf(".");
			String mtd = info.substring(ndx1);
			String className = info.substring(0, ndx1);// class name
			int ndx2 = className.lastIndexOf(".");
			detail = stack.replace(className.substring(0, ndx2), "");// without package name
			sLevel = className.substring(ndx2) + mtd;// class name and method.
		}else{
			// For inner classes, everything from "$" is kept, e.g. "com.a.B$1.run" gives "$1.run".
			sLevel = info.substring(ndx1);
			detail = stack.substring(ndx1);
		}

		String sTemp = msg + "\t(" + detail + ")";
		Logd(sLevel, sTemp);
	}

	public static void logd(String msg) {
		logd(msg, 2);
	}

	public static void logd(byte[] buf) {
		if (!isDebug()) {
			return;
		}
		if (null == buf || 0 == buf.length) {
			// A null or empty buffer is logged as "buf=" plus its string form instead of hex.
			logd("buf=" + buf, 2);
			return;
		}

		StringBuilder builder = new StringBuilder();
		for (int index = 0, dataSize = buf.length; index < dataSize
				&& index < 1024; index++) {
			builder.append(String.format("%02X ", 0xFF & buf[index]));
		}
		builder.setLength(builder.length() - 1);
		logd("[" + buf.length + "]:" + builder, 2);
	}

	public static void logdcaller(String anchor) {
		if (!isDebug()) {
			return;
		}

		logd(anchor, 2);
		logd("Caller " + anchor, 3);
	}

	public static void logdcaller() {
		if (!isDebug()) {
			return;
		}
		Throwable tr = new Error();
		tr.printStackTrace();
	}
	
	public static void logd(Throwable e) {
		if (!isDebug()) {
			return;
		}
		
		logd(e.getMessage(), 2);
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		logd(writer.toString(), 2);
	}

	public static boolean isDebug() {
		return mDebug;
	}

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}

	/**
	 * Running totals for one logdTimeAvg tag. mTotalTime is in seconds.
	 */
	static class LogInfo {
		String mTagName;
		long mLastTime;
		double mTotalTime;
		long mStepCount;
		
		public LogInfo(){
			mTotalTime = 0.0;
			mStepCount = 0;
		}
	}
}
