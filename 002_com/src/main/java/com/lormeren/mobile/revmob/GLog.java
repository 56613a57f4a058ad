package com.lormeren.mobile.revmob;

import android.util.Log;

/**
 * Log of the RevMob extension. Debug lines are written only once logging is enabled; info and
 * error lines always are.
 */
public class GLog {

    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        GLog.enabled = enabled;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
