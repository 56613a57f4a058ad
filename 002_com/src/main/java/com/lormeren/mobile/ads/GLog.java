package com.lormeren.mobile.ads;

import android.util.Log;

/**
 * Log of the SmartAds extension. d() writes at debug level, which a release build's log may drop;
 * df() is a forced debug line, written at info level so that it always shows.
 */
public class GLog {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void df(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
