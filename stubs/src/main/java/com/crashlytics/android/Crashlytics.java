// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): logs the custom keys, the
// user id and the non-fatal exceptions it is given; no report leaves the device.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static Crashlytics instance;

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "key " + key + " = " + value);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user " + identifier);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "non-fatal exception", throwable);
    }
}
