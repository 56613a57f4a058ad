// Stand-in for the AdColony SDK's com.jirbo.adcolony.AdColony: configures the SDK for an app and its
// zones, and follows the activity's pause and resume. It serves no ads itself.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

    private static String appId;
    private static String[] zoneIds;
    private static Activity activity;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.activity = activity;
        AdColony.appId = appId;
        AdColony.zoneIds = zoneIds;
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
    }

    public static void pause() {
        activity = null;
    }
}
