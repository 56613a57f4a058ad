// Stand-in for Google Mobile Ads' InterstitialAdPreloader: keeps a buffer of loaded interstitials per preload id
// and refills it as ads are polled (AdPreloads).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.preload.AdPreloads;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

public final class InterstitialAdPreloader {
    private static final AdPreloads<InterstitialAd> preloads = new AdPreloads<>(InterstitialAd::new);

    private InterstitialAdPreloader() {}

    public static boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        return preloads.start(preloadId, configuration, callback);
    }

    public static boolean isAdAvailable(String preloadId) {
        return getNumAdsAvailable(preloadId) > 0;
    }

    public static int getNumAdsAvailable(String preloadId) {
        return preloads.getNumAdsAvailable(preloadId);
    }

    public static InterstitialAd pollAd(String preloadId) {
        return preloads.pollAd(preloadId);
    }

    public static boolean destroy(String preloadId) {
        return preloads.destroy(preloadId);
    }

    public static void destroyAll() {
        preloads.destroyAll();
    }
}
