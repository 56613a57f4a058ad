// Stand-in for the ironSource Ad Quality SDK's IronSourceAdQuality: the SDK, one a process, started
// with an app key and a configuration.
package com.ironsource.adqualitysdk.sdk;

import android.content.Context;

public class IronSourceAdQuality {

    private static IronSourceAdQuality instance;

    private String appKey;
    private ISAdQualityConfig config;

    public static synchronized IronSourceAdQuality getInstance() {
        if (instance == null) {
            instance = new IronSourceAdQuality();
        }
        return instance;
    }

    public void initialize(Context context, String appKey, ISAdQualityConfig config) {
        this.appKey = appKey;
        this.config = config;
    }
}
