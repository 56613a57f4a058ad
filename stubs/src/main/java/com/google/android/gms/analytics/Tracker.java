// Stand-in for Google Analytics' tracker (com.google.android.gms.analytics.Tracker). With no
// analytics service here, each hit is written to the log with the tracker's screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<String, String>(hit);
        if (screenName != null) {
            params.put("&cd", screenName);
        }
        Log.i("GAv4", "Hit for " + trackingId + ": " + params);
    }
}
