// Stand-in for AppLovin MAX's MaxRewardedAd. A load answers on the main thread through the
// MaxRewardedAdListener: an empty ad unit id fails as an invalid request, any other loads. A show
// answers displayed, revenue, the reward, then hidden; showing with no ad ready fails to display.
// Instances are shared per ad unit id, as getInstance hands them out.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final Map<String, Object> localExtraParameters = new HashMap<>();
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null || instance.destroyed) {
            instance = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, instance);
        }
        return instance;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxRewardedAdListener listener) {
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

    /**
     * Every nonempty ad unit id loads in this stub without any network request, while the SDK's
     * loads can fail for lack of a fill.
     */
    public void loadAd() {
        mainHandler.post(() -> {
            if (destroyed) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, MaxError.invalidRequest());
                return;
            }
            loadedAd = MaxAd.of(MaxAdFormat.REWARDED, adUnitId);
            if (listener != null) listener.onAdLoaded(loadedAd);
        });
    }

    /**
     * No video plays in this stub and the activity goes unused: the reward is posted right after
     * displayed and revenue, while the SDK grants it only after the user watches the ad.
     */
    public void showAd(Activity activity) {
        final MaxAd ad = loadedAd;
        loadedAd = null;
        if (ad == null || destroyed) {
            mainHandler.post(() -> { if (listener != null) listener.onAdDisplayFailed(MaxAd.of(MaxAdFormat.REWARDED, adUnitId), MaxError.of(-1, "No ad is ready to show")); });
            return;
        }
        mainHandler.post(() -> { if (listener != null) listener.onAdDisplayed(ad); });
        mainHandler.post(() -> { if (revenueListener != null) revenueListener.onAdRevenuePaid(ad); });
        mainHandler.post(() -> { if (listener != null) listener.onUserRewarded(ad, reward()); });
        mainHandler.post(() -> { if (listener != null) listener.onAdHidden(ad); });
    }

    private static MaxReward reward() {
        return new MaxReward() {
            @Override
            public String getLabel() {
                return "";
            }

            @Override
            public int getAmount() {
                return 0;
            }
        };
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
