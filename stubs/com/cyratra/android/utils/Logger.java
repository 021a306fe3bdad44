package com.cyratra.android.utils;

import android.util.Log;

/** Stand-in for the content SDK's logger (ad/recommendation service, not served): writes to logcat. */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
