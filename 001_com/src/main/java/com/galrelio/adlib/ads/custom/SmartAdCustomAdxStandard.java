/*
 * Serves a Google Mobile Ads banner as a mediation custom event. requestBannerAd creates an AdView
 * with the ad unit ID and size supplied by the mediation layer, forwards its callbacks to the
 * given listener, and loads once. The pause, resume and destroy lifecycle calls are passed on to
 * the AdView when one exists.
 */
package com.galrelio.adlib.ads.custom;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.mediation.MediationInformationHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class SmartAdCustomAdxStandard implements CustomEventBanner {

    /**
     * Replaced on each banner request; the lifecycle methods act only on the most recent view.
     */
    AdView adView;

    public SmartAdCustomAdxStandard() {
        log("instance created......");
    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String serverParameter,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        log("requestBannerAd: " + serverParameter);
        adView = new AdView(context);
        adView.setAdUnitId(serverParameter);
        adView.setAdSize(adSize);

        // The anonymous listener captures the final listener parameter, so callbacks go to the
        // listener of the request that created this view.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdClosed();
                log("onAdClosed");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The loaded AdView itself is handed back, giving the mediation layer the view it
                // will display.
                listener.onAdLoaded(adView);
                log("onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
        });

        // Runs after the listener is attached, so no load callback can arrive unobserved.
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        // Guards against lifecycle calls that arrive before any banner request has created a view.
        if (adView != null) {
            adView.destroy();
        }
        log("onDestroy.........");
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        log("onPause.........");
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
        log("onResume.........");
    }

    private void log(String message) {
        // Same format as the other adapters: the class name in parentheses, followed by the
        // message.
        MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
    }
}
