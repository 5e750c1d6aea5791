package com.taldalin.hybrid.util;

import android.util.Log;

/**
 * The app's log calls.
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
