// Part of the Google Mobile Ads stand-in (not an SDK class): the preload buffers that
// InterstitialAdPreloader and RewardedAdPreloader keep, one per preload id, refilled as ads are
// polled. Each load answers on the main thread through the PreloadCallbackV2: an empty ad unit id
// fails as an invalid request, any other preloads an ad made by the given factory.
package com.google.android.gms.ads.preload;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

public final class AdPreloads<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Preload> preloads = new HashMap<>();
    private final BiFunction<String, ResponseInfo, T> newAd;

    public AdPreloads(BiFunction<String, ResponseInfo, T> newAd) {
        this.newAd = newAd;
    }

    public boolean start(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
        if (preloads.containsKey(preloadId)) return false;
        Preload preload = new Preload(preloadId, configuration, callback);
        preloads.put(preloadId, preload);
        for (int i = 0; i < Math.max(1, configuration.getBufferSize()); i++) preload.loadOne();
        return true;
    }

    public int getNumAdsAvailable(String preloadId) {
        Preload preload = preloads.get(preloadId);
        return preload == null ? 0 : preload.ads.size();
    }

    public T pollAd(String preloadId) {
        Preload preload = preloads.get(preloadId);
        if (preload == null || preload.ads.isEmpty()) return null;
        T ad = preload.ads.poll();
        if (preload.ads.isEmpty()) mainHandler.post(() -> { if (preloads.get(preloadId) == preload) preload.callback.onAdsExhausted(preloadId); });
        preload.loadOne();
        return ad;
    }

    public boolean destroy(String preloadId) {
        return preloads.remove(preloadId) != null;
    }

    public void destroyAll() {
        preloads.clear();
    }

    private final class Preload {
        final String preloadId;
        final PreloadConfiguration configuration;
        final PreloadCallbackV2 callback;
        final ArrayDeque<T> ads = new ArrayDeque<>();

        Preload(String preloadId, PreloadConfiguration configuration, PreloadCallbackV2 callback) {
            this.preloadId = preloadId;
            this.configuration = configuration;
            this.callback = callback;
        }

        void loadOne() {
            mainHandler.post(() -> {
                if (preloads.get(preloadId) != this) return;
                // No ad is fetched and the configuration's AdRequest is never read: any non-empty
                // ad unit id yields an ad on the next turn of the main loop, unlike the SDK, which
                // requests each ad from the network.
                String adUnitId = configuration.getAdUnitId();
                if (adUnitId == null || adUnitId.isEmpty()) {
                    callback.onAdFailedToPreload(preloadId, new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: the ad unit id is empty", "com.google.android.gms.ads"));
                    return;
                }
                ResponseInfo responseInfo = new ResponseInfo(null);
                ads.add(newAd.apply(adUnitId, responseInfo));
                callback.onAdPreloaded(preloadId, responseInfo);
            });
        }
    }
}
