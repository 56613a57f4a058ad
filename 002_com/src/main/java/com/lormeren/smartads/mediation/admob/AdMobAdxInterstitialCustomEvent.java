/*
 * Bridges a Google Mobile Ads interstitial into AdMob custom-event mediation.
 * requestInterstitialAd builds an InterstitialAd for the ad unit passed as the server parameter,
 * attaches a listener that forwards load and display callbacks to the mediation listener, and
 * starts a load. A successful load first records the ADMOB/ADX pair and the ad unit in
 * InterstitialMediationInfo, then tells the mediation listener. The loadFailed flag is set by the
 * failure callback and cleared at every load, which lets onResume retry only after a failed load.
 * showInterstitial reads interstitialAd directly, so a request must come first.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class AdMobAdxInterstitialCustomEvent implements CustomEventInterstitial {

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventInterstitialListener listener;
    private InterstitialAd interstitialAd;
    /**
     * Set true only in onAdFailedToLoad and reset by load(); onResume reads it to decide whether
     * to retry.
     */
    private boolean loadFailed;

    /**
     * Starts empty and takes the server parameter on each request; onAdLoaded copies it into the
     * mediation info.
     */
    private String adUnitId = "";
    {
        logger.verbose("instance created");
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Bundle bundle) {
        logger.verbose("requestInterstitialAd - [serverParameter = %s]", serverParameter);

        adUnitId = serverParameter;
        this.listener = listener;

        // Each request replaces the previous InterstitialAd and listener, so later callbacks and
        // shows act on the newest one.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(serverParameter);
        // The listener is attached before load() so the callbacks of the first load reach it.
        interstitialAd.setAdListener(getAdListener());

        load();
    }

    private AdListener getAdListener() {
        return new AdListener() {

            @Override
            public void onAdLoaded() {
                logger.verbose("onAdLoaded");
                super.onAdLoaded();
                // Mediation info is recorded before the listener is told, so code reacting to
                // onAdLoaded can already read it.
                InterstitialMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.ADX, adUnitId);
                listener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.verbose("onAdFailedToLoad - [errorCode = %d]", errorCode);
                super.onAdFailedToLoad(errorCode);
                // Flag is raised before forwarding, so an onResume arriving after this failure
                // reloads.
                loadFailed = true;
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                logger.verbose("onAdOpened");
                super.onAdOpened();
                listener.onAdOpened();
            }

            @Override
            public void onAdLeftApplication() {
                logger.verbose("onAdLeftApplication");
                super.onAdLeftApplication();
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                logger.verbose("onAdClosed");
                super.onAdClosed();
                listener.onAdClosed();
            }

        };
    }

    private void load() {
        // Cleared before loading, so further onResume calls do not start another load unless this
        // one also fails.
        loadFailed = false;
        interstitialAd.loadAd(GoogleAdsNetworkAdUtils.INSTANCE.createGoogleAdsAdRequest());
    }

    @Override
    public void showInterstitial() {
        // Only a loaded ad is shown; otherwise the mediation listener gets a load failure, since
        // there is nothing to display.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            logger.verbose("showInterstitial()");
        } else {
            // 0 = internal error
            listener.onAdFailedToLoad(0);
            logger.verbose("onAdFailedToLoad(0)");
        }
    }

    @Override
    public void onDestroy() {
        // Only logs; there is no view to release, unlike the banner event.
        logger.verbose("onDestroy");
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        // The null check covers onResume arriving before any request. It reloads only after a
        // failed load.
        if (interstitialAd != null && loadFailed) {
            load();
        }
        logger.verbose("onResume");
    }

}
