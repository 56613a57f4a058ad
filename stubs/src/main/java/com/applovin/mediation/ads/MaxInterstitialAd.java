// Stand-in for AppLovin MAX's MaxInterstitialAd. A load answers on the main thread through the
// MaxAdListener: an empty ad unit id fails as an invalid request, any other loads. A show answers
// displayed, revenue, then hidden; showing with no ad ready fails to display.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtraParameters.put(key, value);
    }

    public Object getLocalExtraParameter(String key) {
        return localExtraParameters.get(key);
    }

    public boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, MaxError.invalidRequest());
                return;
            }
            loadedAd = MaxAd.of(MaxAdFormat.INTERSTITIAL, adUnitId);
            if (listener != null) listener.onAdLoaded(loadedAd);
        });
    }

    /**
     * No screen appears in this stub and the activity goes unused: displayed, revenue and hidden
     * are posted back to back, while the SDK opens a full-screen ad that stays until the user
     * closes it.
     */
    public void showAd(Activity activity) {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        if (ad == null || destroyed) {
            mainHandler.post(() -> { if (listener != null) listener.onAdDisplayFailed(MaxAd.of(MaxAdFormat.INTERSTITIAL, adUnitId), MaxError.of(-1, "No ad is ready to show")); });
            return;
        }
        mainHandler.post(() -> { if (listener != null) listener.onAdDisplayed(ad); });
        mainHandler.post(() -> { if (revenueListener != null) revenueListener.onAdRevenuePaid(ad); });
        mainHandler.post(() -> { if (listener != null) listener.onAdHidden(ad); });
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
