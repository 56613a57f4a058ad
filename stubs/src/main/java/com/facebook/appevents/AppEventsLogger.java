// Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger). With
// no Facebook service here, each event is written to the log.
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
        Log.i(TAG, "App deactivated");
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "Event " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "Event " + eventName + " valueToSum=" + valueToSum);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "Event " + eventName + " " + parameters);
    }
}
