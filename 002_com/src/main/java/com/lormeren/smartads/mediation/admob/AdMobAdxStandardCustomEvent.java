/*
 * Bridges a Google Mobile Ads banner into AdMob custom-event mediation. requestBannerAd creates an
 * AdView for the ad unit in the server parameter at the size AdMob asked for, attaches a listener
 * and loads at once. The listener forwards load, open, close and leave-application callbacks to
 * the mediation listener and, on load, hands over the AdView itself after recording the ADMOB/ADX
 * pair and ad unit in StandardMediationInfo. The lifecycle methods pause, resume or destroy the
 * current AdView whenever one has been created.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AdMobAdxStandardCustomEvent implements CustomEventBanner {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventBannerListener listener;
    private AdView adView;

    /**
     * Empty until the first request; onAdLoaded reads it when recording the mediation info.
     */
    private String adUnitId = "";
    {
        logger.verbose("instance created");
    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        logger.verbose("requestBannerAd - [serverParameter = %s]", serverParameter);

        adUnitId = serverParameter;
        this.listener = listener;

        // Each request builds a new AdView, and the lifecycle methods below act on this latest
        // one.
        adView = new AdView(context);
        adView.setAdUnitId(serverParameter);
        // The requested size is passed through unchanged, with no mapping as in the AppLovin
        // banner event.
        adView.setAdSize(adSize);
        adView.setAdListener(getAdListener());
        // Loading starts only after the listener is attached, so the first load's callbacks are
        // delivered.
        adView.loadAd(GoogleAdsNetworkAdUtils.INSTANCE.createGoogleAdsAdRequest());
    }

    private AdListener getAdListener() {
        return new AdListener() {

            @Override
            public void onAdLoaded() {
                logger.verbose("onAdLoaded");
                super.onAdLoaded();
                // Recorded before the hand-over, so code reacting to the loaded banner can read
                // which network served it.
                StandardMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.ADX, adUnitId);
                // The mediation listener receives the AdView itself as the banner to place in the
                // layout.
                listener.onAdLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                logger.verbose("onAdLeftApplication");
                super.onAdLeftApplication();
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                logger.verbose("onAdOpened");
                super.onAdOpened();
                listener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                logger.verbose("onAdClosed");
                super.onAdClosed();
                listener.onAdClosed();
            }

            @Override
            public void onAdImpression() {
                // Impressions and clicks are only logged; the mediation listener is not told of
                // them.
                logger.verbose("onAdImpression");
            }

            @Override
            public void onAdClicked() {
                logger.verbose("onAdClicked");
            }

        };
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");
        // The null check covers lifecycle calls that arrive before any banner was requested.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
        if (adView != null) {
            adView.resume();
        }
    }

}
