/*
 * Serves AppLovin interstitials through AdMob custom-event mediation. The zone comes from the
 * server parameter's query string. Loaded ads sit in a static map of per-zone queues that every
 * instance shares under one lock, so a request first takes an ad already queued for its zone and
 * otherwise asks the AppLovin ad service for one. Both paths end in adReceived, which puts the ad
 * into the zone queue and reports onAdLoaded on the main thread. showInterstitial then dequeues it
 * and shows it in an AppLovin dialog, with this object as display, click and video listener. It
 * uses the context and zone stored by requestInterstitialAd, so a request must come first.
 */
package com.lormeren.smartads.mediation.admob;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.appengine.log.Logger;
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.helper.URLHelper;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AdMobAppLovinInterstitialCustomEvent implements CustomEventInterstitial, AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {

    /**
     * Used as the zone when decoding fails; loadNextAd treats it as the signal to load by
     * interstitial size instead of by zone.
     */
    private static final String DEFAULT_ZONE = "";
    /**
     * Bound to the main looper so load results can be posted to the main thread from any thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Static so an ad loaded by one instance can be shown by another for the same zone; the key
     * may be null, which HashMap accepts.
     */
    private static final Map<String, Queue<AppLovinAd>> GLOBAL_INTERSTITIAL_ADS = new HashMap<>();
    /**
     * Guards every read and write of the map and of the queues in it.
     */
    private static final Object GLOBAL_INTERSTITIAL_ADS_LOCK = new Object();

    private final Logger logger = Logger.getLogger("SmartAds", getClass().getName());

    private CustomEventInterstitialListener listener;
    private Context context;
    private String zone;

    {
        logger.verbose("instance created");
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                                      MediationAdRequest mediationAdRequest, Bundle bundle) {
        logger.verbose("requestInterstitialAd - [serverParameter = %s]", serverParameter);

        this.context = context;
        this.listener = listener;

        zone = extractZone(serverParameter);

        AppLovinAd preloadedAd = dequeueAd(zone);
        if (preloadedAd != null) {
            logger.verbose("Found preloaded ad for zone: {" + zone + "}");
            // adReceived puts the preloaded ad straight back into the queue, so it stays queued
            // until showInterstitial takes it.
            adReceived(preloadedAd);
        } else {
            // A null zone is sent to the SDK as DEFAULT_ZONE, but the field stays null, so queue
            // keys and mediation info still use null.
            loadNextAd(AppLovinSdk.getInstance(context), zone != null ? zone : DEFAULT_ZONE);
        }
    }

    @Override
    public void showInterstitial() {
        logger.verbose("showInterstitial");

        // Takes the oldest ad queued for the zone, which another instance may have loaded.
        AppLovinAd ad = dequeueAd(zone);
        if (ad != null) {
            AppLovinSdk sdk = AppLovinSdk.getInstance(context);
            AppLovinInterstitialAdDialog dialog = createInterstitial(context, sdk);
            if (dialog == null) {
                // createInterstitial has already reported the failure; the ad goes back into the
                // queue so a later show can still use it.
                enqueueAd(ad, zone);
                return;
            }
            dialog.setAdDisplayListener(this);
            dialog.setAdClickListener(this);
            dialog.setAdVideoPlaybackListener(this);
            dialog.showAndRender(ad);
        } else {
            logger.error("Failed to show an AppLovin interstitial before one was loaded");
            // Nothing is queued for this zone, so the show is reported as a load failure with the
            // internal-error code.
            listener.onAdFailedToLoad(0);
        }
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        logger.verbose("adReceived [idNumber = %d]", ad.getAdIdNumber());
        // The zone is recorded as it stands, including null or empty values.
        InterstitialMediationInfo.INSTANCE.setInfo(NetworkModel.ADMOB, NetworkModel.APPLOVIN, zone);
        // Queued before onAdLoaded fires, so a show triggered by that callback finds the ad.
        enqueueAd(ad, zone);
        // AppLovin may deliver load results off the main thread; the mediation listener is always
        // called on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    @Override
    public void failedToReceiveAd(final int errorCode) {
        logger.verbose("failedToReceiveAd - [errorCode = %d]", errorCode);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AppLovin's code is translated before it reaches AdMob, for example 204 becomes
                // 3.
                listener.onAdFailedToLoad(toAdMobErrorCode(errorCode));
            }
        });
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        logger.verbose("adDisplayed");
        // Display and click events go to the listener on the calling thread, unlike the load
        // results.
        listener.onAdOpened();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        logger.verbose("adHidden");
        listener.onAdClosed();
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        logger.verbose("adClicked");
        // A click is reported to AdMob as leaving the application.
        listener.onAdLeftApplication();
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        logger.verbose("videoPlaybackBegan");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        logger.verbose("videoPlaybackEnded");
    }

    /**
     * Reads the value stored under AppLovin's mediation parameter tag; if the tag is absent the
     * lookup yields null, while any decoding exception yields DEFAULT_ZONE.
     */
    private String extractZone(String serverParameter) {
        try {
            return URLHelper.decodeQueryString(serverParameter).get(NetworkModel.APPLOVIN.getParamTagMediation());
        }
        catch (UnsupportedEncodingException e) {
            logger.error("Could not decode 'zone' correctly: %s", serverParameter);
            return DEFAULT_ZONE;
        }
        catch(Exception e) {
            logger.error("Could not decode 'zone' correctly: %s. \n%s", serverParameter, e.getMessage());
            return DEFAULT_ZONE;
        }
    }

    private void loadNextAd(AppLovinSdk sdk, @NonNull String zoneIdentifier) {
        // With no zone, the size-based loader is used and this object receives the result.
        if (DEFAULT_ZONE.equals(zoneIdentifier)) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
        } else {
            try {
                // The zone loader is found by reflection, so a missing method or a failing call
                // lands in the catch and is reported as an invalid request instead of crashing.
                Method loadNextAdForZoneIdMethod = sdk.getAdService().getClass().getMethod("loadNextAdForZoneId", String.class, AppLovinAdLoadListener.class);
                loadNextAdForZoneIdMethod.invoke(sdk.getAdService(), zoneIdentifier, this);
            } catch (Throwable th) {
                logger.error("Unable to load ad for zone: " + zoneIdentifier + "...");
                // 1 = invalid request
                listener.onAdFailedToLoad(1);
            }
        }
    }

    // AppLovinAd queue

    private static AppLovinAd dequeueAd(String zone) {
        // Returns null when the zone has no queue or an empty one; poll removes the ad, so two
        // instances cannot take the same ad.
        synchronized (GLOBAL_INTERSTITIAL_ADS_LOCK) {
            AppLovinAd ad = null;
            Queue<AppLovinAd> adQueue = GLOBAL_INTERSTITIAL_ADS.get(zone);
            if (adQueue != null && !adQueue.isEmpty()) {
                ad = adQueue.poll();
            }
            return ad;
        }
    }

    private static void enqueueAd(AppLovinAd ad, String zone) {
        synchronized (GLOBAL_INTERSTITIAL_ADS_LOCK) {
            // A zone's queue is created on first use; offer appends at the tail, so ads leave in
            // the order they arrived.
            Queue<AppLovinAd> adQueue = GLOBAL_INTERSTITIAL_ADS.get(zone);
            if (adQueue == null) {
                adQueue = new LinkedList<>();
                GLOBAL_INTERSTITIAL_ADS.put(zone, adQueue);
            }
            adQueue.offer(ad);
        }
    }

    private AppLovinInterstitialAdDialog createInterstitial(Context context, AppLovinSdk sdk) {
        AppLovinInterstitialAdDialog dialog = null;
        try {
            // The dialog factory is found by reflection; any failure reports code 0 and returns
            // null, which showInterstitial handles by requeueing the ad.
            Method appLovinInterstitialAdFactoryMethod = AppLovinInterstitialAd.class.getMethod("create", AppLovinSdk.class, Context.class);
            dialog = (AppLovinInterstitialAdDialog) appLovinInterstitialAdFactoryMethod.invoke(null, sdk, context);
        } catch (Throwable th) {
            logger.error("Unable to create AppLovinInterstitialAd.");
            listener.onAdFailedToLoad(0);
        }
        return dialog;
    }

    private static void runOnUiThread(Runnable runnable) {
        // Already on the main thread the runnable runs at once, keeping its order with the caller;
        // otherwise it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }

    @Override
    public void onPause() {
        logger.verbose("onPause");
    }

    @Override
    public void onResume() {
        logger.verbose("onResume");
    }

    @Override
    public void onDestroy() {
        logger.verbose("onDestroy");
    }

    // Maps AppLovin error codes to AdMob ones: 3 = no fill, 2 = network error, 0 = internal error
    private static int toAdMobErrorCode(int applovinErrorCode) {
        // Worked through: 204 gives 3, -102 or -103 give 2, and any other code, such as -1, gives
        // 0.
        if (applovinErrorCode == 204) {
            return 3;
        }
        if ((applovinErrorCode == -103) || (applovinErrorCode == -102)) {
            return 2;
        }
        return 0;
    }

}
