// Stand-in for Facebook's app events logger (com.facebook.appevents.AppEventsLogger): logs each event
// it is given; nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp");
    }

    /**
     * Unlike this stub, the Facebook SDK queues each logged event and uploads the batch to
     * Facebook's servers.
     */
    public void logEvent(String eventName) {
        Log.d(TAG, eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.d(TAG, eventName + " valueToSum=" + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, eventName + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.d(TAG, eventName + " valueToSum=" + valueToSum + " " + parameters);
    }
}
