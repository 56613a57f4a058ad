// Stand-in for the SafeDK SDK's com.safedk.android.utils.Logger: its debug log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
