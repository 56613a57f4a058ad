/*
 * Bridges the Vungle SDK into mediation as an interstitial custom event. The class implements both
 * the mediation interface and Vungle's EventListener, so one object takes requests and also
 * receives Vungle playback events. It relays those events to the mediation listener on the
 * activity's UI thread. The state is shared across these paths: the Vungle singleton, the activity
 * and the listener. onDestroy unregisters and clears the listener, and the null checks then drop
 * any later events. The request context must be an Activity.
 */
package com.galrelio.adlib.ads.custom;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.mediation.MediationInformationHelper;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class SmartAdCustomVungle implements CustomEventInterstitial, EventListener {

    private VunglePub vungle;
    private Activity context;
    private CustomEventInterstitialListener listener;

    public SmartAdCustomVungle() {
        log("instance created....");
        // Uses the shared VunglePub singleton, so init, lifecycle and event registration act on
        // process-wide SDK state.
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
        // Unregisters first and then drops the listener, so events already posted to the UI thread
        // find it null and do nothing.
        vungle.removeEventListeners(this);
        listener = null;
    }

    @Override
    public void requestInterstitialAd(Context context,
                                      CustomEventInterstitialListener customEventInterstitialListener,
                                      String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // The cast throws ClassCastException for a non-Activity context; the Activity is needed
        // later for runOnUiThread in the event callbacks.
        this.context = (Activity) context;

        log("requestInterstitialAd: " + serverParameter + ", contextClass: " + context.getClass().getName());
        listener = customEventInterstitialListener;

        // A load is reported here when an ad is already playable, otherwise later through
        // onAdPlayableChanged once this object is registered as the event listener.
        vungle.init(context, serverParameter);
        vungle.setEventListeners(this);

        if (vungle.isAdPlayable()) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void showInterstitial() {
        log("showInterstitial...");
        // Playability is checked again at show time, because it may have changed since the load
        // was reported.
        if (vungle.isAdPlayable()) {
            log("VunglePub ad will be played...");
            final AdConfig overrideConfig = new AdConfig();

            // Each play asks for an incentivized ad with sound muted, overriding the SDK defaults
            // for this playback only.
            overrideConfig.setIncentivized(true);
            overrideConfig.setSoundEnabled(false);

            // Play a Vungle interstitial ad, while specifying some override
            // options:
            vungle.playAd(overrideConfig);
        } else {
            // With nothing playable it reports a failure with code 0 and then a close. The
            // listener may already be null after onDestroy.
            if (listener != null) {
                listener.onAdFailedToLoad(0);
                listener.onAdClosed();
            }
        }
    }

    private void log(String message) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
    }

    @Override
    public void onAdEnd(boolean wasSuccessfulView) {
        log("onAdEnd: " + wasSuccessfulView);
        // Posted to the UI thread, where the listener is read when the runnable runs rather than
        // when the event arrives.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }

    @Override
    public void onAdStart() {
        log("onAdStart...");
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
    }

    @Override
    public void onAdUnavailable(String reason) {
        // Any unavailability reason is reported as a load failure with code 0; the reason text
        // only goes to the log.
        log("onAdUnabailable: " + reason);

        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(0);
                }
            }
        });
    }

    @Override
    public void onAdPlayableChanged(final boolean playable) {
        log("onAdPlayableChange: " + playable);

        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Only a change to playable reports a load; a change to unplayable is logged and
                // otherwise ignored.
                if (playable) {
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        });
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
        // Viewing progress is only logged and is not relayed to the mediation listener.
        log("onVideoView: " + isCompletedView + ", " + watchedMillis + ", " + videoDurationMillis);
    }
}
