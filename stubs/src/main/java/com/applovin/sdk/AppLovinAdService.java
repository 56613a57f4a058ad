// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAdService (old API). No ad server is
// here: each load receives an ad of the asked size, reported on the main thread as the SDK does.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinAdService {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void loadNextAd(final AppLovinAdSize size, final AppLovinAdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.adReceived(new AppLovinAd(size));
            }
        });
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        loadNextAd(AppLovinAdSize.INTERSTITIAL, listener);
    }
}
