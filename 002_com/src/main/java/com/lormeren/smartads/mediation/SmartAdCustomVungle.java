package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * AdMob custom event interstitial backed by the shared VunglePub instance. It also serves as that
 * instance's event listener.
 */
public class SmartAdCustomVungle implements CustomEventInterstitial, EventListener {

    private VunglePub vungle;
    private CustomEventInterstitialListener listener;

    public SmartAdCustomVungle() {
        log("instance created....");
        vungle = VunglePub.getInstance();


    }

    @Override
    public void onPause() {
        log("onPause...");
        vungle.onPause();
    }

    @Override
    public void onResume() {
        log("onResume...");
        vungle.onResume();
    }

    @Override
    public void onDestroy() {
        log("onDestroy...");
        vungle.removeEventListeners(this);
        listener = null;
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener l, String serverParameter, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        log("requestInterstitialAd: Vungle");

        // Kept for the Vungle callbacks. They check for null because they can arrive before any
        // request has stored a listener.
        listener = l;

        // Init runs on every request, with the server parameter as the Vungle app id. Loading is
        // reported here when an ad is already playable, otherwise later through onAdPlayableChanged.
        vungle.init(AdManager.instance().getActivity(), serverParameter);

        // Attach EventListeners
        vungle.setEventListeners(this);

        if (vungle.isAdPlayable()) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial...");
        //check to see if there is an ad ready to play and play it
        if(vungle.isAdPlayable()) {
            log("VunglePub ad will be played...");
            final AdConfig overrideConfig = new AdConfig();
            // These settings override the defaults for this single play only.
            overrideConfig.setIncentivized(true);
            overrideConfig.setSoundEnabled(true);
            //call playAd with the override config
            vungle.playAd(overrideConfig);

        } else {
            // With nothing playable, failure and then close are reported, so AdMob treats the
            // interstitial as finished.
            if (listener != null) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                listener.onAdClosed();
            }
        }
    }

    private void log(String message) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
    }

    /**
     * This callback is invoked when the Ad completes; reports the ad as closed.
     * @param isCompletedView the flag passed by the Vungle SDK
     */
    @Override
    public void onAdEnd(boolean isCompletedView) {
        log("onAdEnd: " + isCompletedView);
        AdManager.instance().getActivity().runOnUiThread (new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    /**
     * Invoked when the Ad starts; reports the ad as opened.
     */
    @Override
    public void onAdStart() {
        log("onAdStart...");
        AdManager.instance().getActivity().runOnUiThread (new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    /**
     * Invoked when there is no available Ad to show
     * @param reason a string representing the reason Ad is unavailable
     */
    @Override
    public void onAdUnavailable(String reason) {
        log("onAdUnabailable: " + reason);
        AdManager.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Every unavailability reason is mapped to an internal error.
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }
        });
    }

    @Override
    public void onAdPlayableChanged(final boolean isAdPlayable) {
        log("onAdPlayableChange: " + isAdPlayable);
        AdManager.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a change to playable reports a load; a change to unplayable reports
                // nothing.
                if (isAdPlayable) {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        });
    }

    @Override
    public void onVideoView(final boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        log("onVideoView: " + isCompletedView + ", " + watchedMillis + ", " + videoDurationMillis);
    }
}
