/*
 * Writes debug messages to the Android log under tags built from the calling class and method,
 * which it finds by reading a fresh stack trace. Most entry points go through logd(String, int),
 * which picks one stack frame by depth, and then through logTagged, which adds the shared prefix.
 * The timing helpers keep static state, a single last timestamp and a per-tag map of running
 * totals, so each value is measured from the previous call. A static flag turns most output on or
 * off.
 */
package com.amap.api.im.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class IMLog {
	private static boolean mDebug = true;
	private static final String MAP_TAG = "IMRender";
	
	static void logTagged(String tag, String msg) {
		// The prefix is added only when the tag does not already contain it, so a tag is never
		// prefixed twice.
		if (tag.indexOf(MAP_TAG) < 0) {
			tag = MAP_TAG + ":" + tag;
		}
		Log.d(tag, msg);
	}
	
	private static long gLastTime = 0;
	public static void logdTime(String msg) {
		long newTime = System.currentTimeMillis();
		// Milliseconds become seconds, so a 1500 ms gap gives 1.5; the first call measures from
		// zero, since gLastTime starts at 0.
		double diffTime = (double)(newTime - gLastTime) / 1000;
		gLastTime = newTime;
		logd("-> diffTime:" + diffTime + ", msg:" + msg, 2);
	}
	
	static class LogInfo {
		private String mTagName;
		private long mLastTime;
		private double mTotalTime = 0.0;
		private long mStepCount = 0;
	}
	private static Map<String, LogInfo> gLogMap = new HashMap<String, LogInfo>();
	public static void logdTimeAvg(String tag) {
		long newTime = System.currentTimeMillis();
		LogInfo lg = gLogMap.get(tag);
		// A new tag starts its clock now, so its first call logs a zero gap but still counts as a
		// step.
		if (lg == null) {
			lg = new LogInfo();
			lg.mTagName = tag;
			lg.mLastTime = newTime;
			gLogMap.put(tag, lg);
		}
		lg.mStepCount++;
		
		double diffTime = (double)(newTime - lg.mLastTime) / 1000;
		lg.mTotalTime += diffTime;
		lg.mLastTime = newTime;
		
		// The last value is the mean per call: gaps of 0, 2 and 4 s give a total of 6 over 3
		// steps, so 2.
		logd("-> tag:" + tag + ", diffTime:" + diffTime + ", " + lg.mTotalTime + ", " + lg.mStepCount + ", " + lg.mTotalTime / lg.mStepCount, 2);
	}

    public static void logd(String msg, int stack) {
        if (!isDebug())
            return;
        String tag;
        Error error = new Error();
        StackTraceElement[] elts = error.getStackTrace();
        // elts[0] is this method, so depth 1 is the direct caller and depth 2 is the caller's
        // caller.
        String fullname = elts[stack].toString();
        // Take "com.x.Foo.bar(Foo.java:10)": the tag becomes ".Foo.bar" and left becomes
        // ".Foo.bar(Foo.java:10)".
        fullname = fullname.substring(0, fullname.lastIndexOf("("));
        int dollar = fullname.lastIndexOf("$");
        String left;
        if (dollar < 0) {
            int dot = fullname.lastIndexOf(".");
            String suffix = fullname.substring(dot);
            fullname = fullname.substring(0, dot);
            dot = fullname.lastIndexOf(".");
            tag = fullname.substring(dot) + suffix;
            left = fullname.substring(0, dot);
            left = elts[stack].toString().replace(left, "");
        } else {
            // For nested classes, the tag and location start at the last "$", for example
            // "$1.run".
            tag = fullname.substring(dollar);
            left = elts[stack].toString();
            left = left.substring(dollar);
        }
        logTagged(tag, msg + "\t(" + left + ")");
    }

	public static void logd(String msg) {
		logd(msg, 2);
	}

    public static void logd(byte[] buf) {
        if (!isDebug())
            return;
        if (buf != null && buf.length != 0) {
            StringBuilder sb = new StringBuilder();
            // Only the first 1024 bytes are shown, but the full length is still reported.
            for (int i = 0; i < buf.length && i < 1024; i++) {
                sb.append(String.format("%02X ", buf[i] & 0xFF));
            }
            // Drops the trailing space.
            sb.setLength(sb.length() - 1);
            logd("[" + buf.length + "]:" + sb, 2);
        } else {
            logd("buf=" + buf, 2);
        }
    }

	public static void logdcaller(String msg) {
        if (!isDebug())
            return;
		logd(msg, 2);
		// Depth 3 names whoever called the method that called this one.
		logd("Caller " + msg, 3);
	}

    public static void logdcaller() {
        if (!isDebug())
            return;
        // Prints to standard error through Throwable, not through logTagged.
        new Error().printStackTrace();
    }

	public static void logd(Throwable ex) {
        if (!isDebug())
            return;
		logd(ex.getMessage(), 2);
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		logd(sw.toString(), 2);
	}

	public static boolean isDebug() {
		return mDebug;
	}

	public static void setDebug(boolean debug) {
		mDebug = debug;
	}
}
