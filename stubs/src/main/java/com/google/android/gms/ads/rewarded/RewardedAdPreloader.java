// Stand-in for Google Mobile Ads' RewardedAdPreloader: keeps a buffer of loaded rewarded ads
// per preload id and refills it as ads are polled. Each load answers on the main thread through
// the PreloadCallbackV2: an empty ad unit id fails as an invalid request, any other preloads.
package com.google.android.gms.ads.rewarded;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.preload.PreloadCallbackV2;
import com.google.android.gms.ads.preload.PreloadConfiguration;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class RewardedAdPreloader {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Map<String, Preload> preloads = new HashMap<>();

    private RewardedAdPreloader() {}

    public static boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        if (preloads.containsKey(preloadId)) return false;
        Preload preload = new Preload(preloadId, configuration, callback);
        preloads.put(preloadId, preload);
        for (int i = 0; i < Math.max(1, configuration.getBufferSize()); i++) preload.loadOne();
        return true;
    }

    public static boolean isAdAvailable(String preloadId) {
        return getNumAdsAvailable(preloadId) > 0;
    }

    public static int getNumAdsAvailable(String preloadId) {
        Preload preload = preloads.get(preloadId);
        return preload == null ? 0 : preload.ads.size();
    }

    public static RewardedAd pollAd(String preloadId) {
        Preload preload = preloads.get(preloadId);
        if (preload == null || preload.ads.isEmpty()) return null;
        RewardedAd ad = preload.ads.poll();
        if (preload.ads.isEmpty()) mainHandler.post(() -> { if (preloads.get(preloadId) == preload) preload.callback.onAdsExhausted(preloadId); });
        preload.loadOne();
        return ad;
    }

    public static void destroyAll() {
        preloads.clear();
    }

    private static final class Preload {
        final String preloadId;
        final PreloadConfiguration configuration;
        final PreloadCallbackV2 callback;
        final ArrayDeque<RewardedAd> ads = new ArrayDeque<>();

        Preload(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
            this.preloadId = preloadId;
            this.configuration = configuration;
            this.callback = callback;
        }

        void loadOne() {
            mainHandler.post(() -> {
                if (preloads.get(preloadId) != this) return;
                String adUnitId = configuration.getAdUnitId();
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToPreload(preloadId, new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: the ad unit id is empty", "com.google.android.gms.ads"));
                    return;
                }
                ResponseInfo responseInfo = new ResponseInfo(null);
                ads.add(new RewardedAd(adUnitId, responseInfo));
                callback.onAdPreloaded(preloadId, responseInfo);
            });
        }
    }
}
