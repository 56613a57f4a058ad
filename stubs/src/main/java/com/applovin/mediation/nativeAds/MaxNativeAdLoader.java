// Stand-in for AppLovin MAX's MaxNativeAdLoader. A load answers on the main thread through the
// MaxNativeAdListener: an empty ad unit id fails as an invalid request, any other renders an ad
// into the given view. The ad's revenue is reported once that view is on screen.
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MaxNativeAdListener nativeAdListener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        nativeAdListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd(final MaxNativeAdView nativeAdView) {
        mainHandler.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (nativeAdListener != null) nativeAdListener.onNativeAdLoadFailed(adUnitId, MaxError.invalidRequest());
                return;
            }
            final MaxAd ad = MaxAd.of(MaxAdFormat.NATIVE, adUnitId);
            if (nativeAdView != null) {
                nativeAdView.render(
                        () -> { if (revenueListener != null) revenueListener.onAdRevenuePaid(ad); },
                        () -> { if (nativeAdListener != null) nativeAdListener.onNativeAdClicked(ad); });
            }
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(nativeAdView, ad);
        });
    }

    public void destroy(MaxAd ad) {}

    public void destroy() {
        nativeAdListener = null;
        revenueListener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
