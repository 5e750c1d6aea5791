/*
 * Logs the throwable under the class name as tag, e.g. method "load" gives "load failed".
 */
package com.amap.api.mapcore.util;

import android.util.Log;

public class ErrorLogger {
	public static void logException(Throwable throwable, String className, String methodName) {
		Log.e(className, methodName + " failed", throwable);
	}
}
