/*
 * Bridges an AIR native extension to the ad, analytics and Facebook libraries. getFunctions starts
 * the services on its first call, when ads is still null, and then returns a new function map. One
 * listener is registered for every name in AD_EVENTS and turns each ad event into an asynchronous
 * status event; dispose removes that same listener. The public fields ads, tracker and
 * adColonyMediation are filled only by startServices, so they stay null until AIR first asks for
 * the functions.
 */
package com.lormeren.mobile.ads.ane;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.android.gms.analytics.Tracker;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.functions.LogPrintFunction;
import com.lormeren.mobile.ads.ane.functions.analytics.SendViewFunction;
import com.lormeren.mobile.ads.ane.functions.facebook.FacebookListener;
import com.lormeren.mobile.ads.ane.functions.facebook.FacebookLoginFunction;
import com.lormeren.mobile.ads.ane.functions.facebook.FacebookLogoutFunction;
import com.lormeren.mobile.ads.ane.functions.facebook.InitFacebookFunction;
import com.lormeren.mobile.ads.ane.functions.facebook.PostToWallFunction;
import com.lormeren.mobile.ads.ane.functions.smartAds.DisableBannerFunction;
import com.lormeren.mobile.ads.ane.functions.smartAds.EnableBannerFunction;
import com.lormeren.mobile.ads.ane.functions.smartAds.PauseFunction;
import com.lormeren.mobile.ads.ane.functions.smartAds.PurchaseRemoveAdsFunction;
import com.lormeren.mobile.ads.ane.functions.smartAds.RegisterEventAndTryToShowFunction;
import com.lormeren.mobile.ads.ane.functions.smartAds.ShowEndMatchMultiFunction;
import com.lormeren.mobile.ads.ane.functions.smartAds.ShowMediumRectFunction;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.SmartAd;
import com.lormeren.smartads.SmartAds;
import com.lormeren.smartads.mediation.AdColonyMediation;

import java.util.HashMap;
import java.util.Map;

/**
 * The SmartAds extension's context. When AIR first asks for its functions (the activity is known by
 * then) it starts the ads, takes the analytics tracker and sets up AdColony. The ads' events and the
 * Facebook login result reach AIR as status events: the code is the event name, the level its
 * detail.
 */
public class ExtensionContext extends FREContext implements FacebookListener {

    /**
     * Set by the constructor, so it points to the most recently created context.
     */
    public static ExtensionContext ctx;
    /**
     * The full class name, used as the log tag.
     */
    private static String TAG = ExtensionContext.class.getName();

    /**
     * The one list of event names used for both registering and unregistering, so dispose removes
     * exactly the subscriptions startServices made.
     */
    private static final String[] AD_EVENTS = {
            AdManagerEvents.ADS_READY, AdManagerEvents.ADS_REMOVED, AdManagerEvents.ADS_RESTORED,
            AdManagerEvents.ADS_NOT_RESTORED, AdManagerEvents.ADS_NOT_REMOVED, AdManagerEvents.ADS_REMOVE_CANCELED,
            AdManagerEvents.ON_DISMISS_SCREEN, AdManagerEvents.ON_PRESENT_SCREEN, AdManagerEvents.ON_LEAVE_APPLICATION,
            AdManagerEvents.ON_FAILED_TO_RECEIVE_AD, AdManagerEvents.ON_RECEIVE_AD, AdManagerEvents.ON_NO_FILL,
            AdManagerEvents.ON_BANNER_METRICS, AdManagerEvents.ON_READY_TO_PRESENT};

    public SmartAds ads = null;
    public Tracker tracker = null;
    public AdColonyMediation adColonyMediation = null;

    /**
     * One listener instance is kept in a final field, so unregistering removes the same instance
     * that was registered.
     */
    private final AdManagerEvents.AdManagerEventsListener adEventsListener = new AdManagerEvents.AdManagerEventsListener() {
        @Override
        public void onPostedEvent(String eventName, HashMap<String, Object> userInfo) {
            Object ad = userInfo != null ? userInfo.get("ad") : null;
            Object willShow = userInfo != null ? userInfo.get("willShow") : null;
            // With no ad the level is ""; with an ad but no willShow it is the ad's identifier;
            // with both, for example a SmartAd with identifier "x" and willShow true, it is "x
            // willShow=true".
            String level = ad == null ? "" : willShow == null ? identifierOf(ad) : identifierOf(ad) + " willShow=" + willShow;
            dispatchStatusEventAsync(eventName, level);
        }
    };

    /**
     * Each new context replaces the static ctx.
     */
    public ExtensionContext() {
        GLog.d(TAG, "Creating Extension Context");
        ctx = this;
    }

    private static String identifierOf(Object ad) {
        // A SmartAd gives its identifier field; any other object gives its toString text.
        return ad instanceof SmartAd ? ((SmartAd) ad).identifier : String.valueOf(ad);
    }

    private void startServices() {
        Activity activity = getActivity();

        // The listeners are registered before SmartAds is built and started, so events posted
        // during start already reach AIR.
        for (String event : AD_EVENTS) {
            AdManagerEvents.registerListener(adEventsListener, event);
        }

        ads = new SmartAds(activity);
        ads.start();
        // Resumed right after start with the same activity, since the activity is already in the
        // foreground when AIR asks for functions.
        ads.resume(activity);

        tracker = GoogleAnalytics.instance().getTracker();
        adColonyMediation = new AdColonyMediation(activity);
    }

    @Override
    public void dispose() {
        for (String event : AD_EVENTS) {
            AdManagerEvents.unregisterListener(adEventsListener, event);
        }
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        GLog.d(TAG, "Registering Extension Functions");
        // Only the first call starts the services; later calls just build a new map.
        if (ads == null) {
            startServices();
        }

        // The keys are the names AIR calls: each function's class name, lower camel case, less
        // "Function".
        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        functionMap.put("logPrint", new LogPrintFunction());
        functionMap.put("sendView", new SendViewFunction());
        functionMap.put("pause", new PauseFunction());
        functionMap.put("enableBanner", new EnableBannerFunction());
        functionMap.put("disableBanner", new DisableBannerFunction());
        functionMap.put("showMediumRect", new ShowMediumRectFunction());
        functionMap.put("registerEventAndTryToShow", new RegisterEventAndTryToShowFunction());
        functionMap.put("showEndMatchMulti", new ShowEndMatchMultiFunction());
        functionMap.put("purchaseRemoveAds", new PurchaseRemoveAdsFunction());
        functionMap.put("initFacebook", new InitFacebookFunction());
        functionMap.put("facebookLogin", new FacebookLoginFunction());
        functionMap.put("facebookLogout", new FacebookLogoutFunction());
        functionMap.put("postToWall", new PostToWallFunction());

        return functionMap;
    }

    @Override
    public void onLoginSuccess(String userID, String accessToken) {
        GLog.d(TAG, "Facebook login success: " + userID);
        // The level is the user id and the access token joined by one space.
        dispatchStatusEventAsync("FACEBOOK_LOGIN_SUCCESS", userID + " " + accessToken);
    }

    @Override
    public void onLoginFailed(String errorMessage) {
        GLog.d(TAG, "Facebook login failed: " + errorMessage);
        // The level is the failure message, passed as given.
        dispatchStatusEventAsync("FACEBOOK_LOGIN_FAILED", errorMessage);
    }
}
