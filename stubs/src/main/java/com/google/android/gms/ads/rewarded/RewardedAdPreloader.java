// Stand-in for Google Mobile Ads' RewardedAdPreloader: keeps a buffer of loaded rewarded ads per preload id
// and refills it as ads are polled (AdPreloads).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.preload.AdPreloads;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

public final class RewardedAdPreloader {
    private static final AdPreloads<RewardedAd> preloads = new AdPreloads<>(RewardedAd::new);

    private RewardedAdPreloader() {}

    public static boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        return preloads.start(preloadId, configuration, callback);
    }

    public static boolean isAdAvailable(String preloadId) {
        return getNumAdsAvailable(preloadId) > 0;
    }

    public static int getNumAdsAvailable(String preloadId) {
        return preloads.getNumAdsAvailable(preloadId);
    }

    public static RewardedAd pollAd(String preloadId) {
        return preloads.pollAd(preloadId);
    }

    public static boolean destroy(String preloadId) {
        return preloads.destroy(preloadId);
    }

    public static void destroyAll() {
        preloads.destroyAll();
    }
}
