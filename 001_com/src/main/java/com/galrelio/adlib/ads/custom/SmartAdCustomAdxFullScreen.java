/*
 * Plugs a Google Mobile Ads interstitial into mediation as a custom event. requestInterstitialAd
 * builds an InterstitialAd for the ad unit ID passed as the server parameter. It attaches a
 * listener that forwards each SDK callback to the mediation listener, then starts a load. The
 * loadFailed flag is cleared at each load and set by the failure callback, so onResume can retry a
 * failed load. showInterstitial and onResume rely on fields set by a prior request.
 */
package com.galrelio.adlib.ads.custom;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.mediation.MediationInformationHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class SmartAdCustomAdxFullScreen implements CustomEventInterstitial {
    InterstitialAd interstitialAd;
    AdListener adListener;
    CustomEventInterstitialListener listener;
    /**
     * True only between a failed load callback and the next load() call; onResume reads it to
     * decide whether to reload.
     */
    boolean loadFailed;

    public SmartAdCustomAdxFullScreen() {
        log("instance created........");
    }

    @Override
    public void requestInterstitialAd(final Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                      String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        log("requestInterstitialAd: " + serverParameter);
        // Stored before the load starts because every forwarding callback calls this listener.
        listener = customEventInterstitialListener;

        interstitialAd = new InterstitialAd(context);
        adListener = getAdlistener();
        interstitialAd.setAdUnitId(serverParameter);
        interstitialAd.setAdListener(adListener);
        load();
    }

    /**
     * Each callback first runs the base AdListener method, then relays the same event to the
     * stored mediation listener, and then logs it.
     */
    private AdListener getAdlistener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed();
                log("onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded();
                log("onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Set before forwarding, so the flag is already true by the time the mediation
                // side hears of the failure.
                loadFailed = true;
                listener.onAdFailedToLoad(errorCode);
                log("onAdFailedToLoad: " + errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                listener.onAdLeftApplication();
                log("onAdLeftApplication");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdOpened();
                log("onAdOpened");
            }
        };
    }

    private void load() {
        // Cleared at each attempt so that an earlier failure does not cause another reload on
        // resume while this load is pending or has succeeded.
        loadFailed = false;
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void showInterstitial() {
        // Shows only a fully loaded ad; otherwise it reports a load failure with code 0 and shows
        // nothing.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            log("shoInterstitial()");
        } else {
            listener.onAdFailedToLoad(0);
            log("onAdFailedToLoad(0)");
        }
    }

    @Override
    public void onDestroy() {
        // Only logs; the InterstitialAd and listeners are left as they are.
        log("onDestroy...........");
    }

    @Override
    public void onPause() {
        log("onPause............");
    }

    @Override
    public void onResume() {
        // Reloads on resume only when a request was made earlier and its last load failed.
        if (interstitialAd != null) {
            if (loadFailed) {
                load();
            }
        }
        log("onResume........");
    }

    private void log(String message) {
        // Prefixes the fully qualified class name, e.g.
        // "(com.galrelio.adlib.ads.custom.SmartAdCustomAdxFullScreen) onAdLoaded".
        MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
    }
}
