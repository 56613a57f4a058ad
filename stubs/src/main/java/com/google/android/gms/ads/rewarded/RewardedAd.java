// Stand-in for Google Mobile Ads' RewardedAd, as RewardedAdPreloader hands it out. A show answers
// on the main thread through the FullScreenContentCallback: shown, impression (with the paid
// event), the earned reward, then dismissed; an ad shown a second time fails to show.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Plays a show without drawing anything: the activity is ignored, unlike the SDK, which opens a
 * full-screen ad; the reward is type "" amount 0 and the paid event has value 0 in USD, where the
 * SDK reports the ad unit's reward and the ad's value.
 */
public class RewardedAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        onPaidEventListener = listener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            mainHandler.post(() -> {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                            new AdError(1, "The ad has already been shown", "com.google.android.gms.ads"));
                }
            });
            return;
        }
        shown = true;
        mainHandler.post(() -> { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent(); });
        mainHandler.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdImpression();
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0, "USD"));
        });
        mainHandler.post(() -> { if (rewardListener != null) rewardListener.onUserEarnedReward(new RewardItem("", 0)); });
        mainHandler.post(() -> { if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent(); });
    }
}
