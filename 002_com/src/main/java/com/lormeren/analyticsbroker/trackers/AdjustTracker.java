/*
 * Forwards game analytics to the Adjust SDK. The constructor picks the sandbox or production
 * environment, stores any deferred deep link Adjust delivers, starts the SDK session and registers
 * for activity callbacks so Adjust hears of later resumes and pauses. Default, resource and plain
 * revenue events are sent only when the token map holds a token for the event name, with their
 * parameters copied on under a "gzc_" prefix. Those events and push tokens restart the optional
 * keep-alive, so a "keep_alive" event goes out only after a full interval without them.
 */
package com.lormeren.analyticsbroker.trackers;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.OnDeeplinkResponseListener;
import com.lormeren.analyticsbroker.AnalyticsTracker;
import com.lormeren.analyticsbroker.KeepAlive;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AdjustTracker implements AnalyticsTracker, Application.ActivityLifecycleCallbacks, KeepAlive.KeepAliveListener {

    // Default values.
    private final static String CONFIG_SANDBOX = "sandbox";
    private Logger logger = Logger.getLogger("analyticsbroker", getClass().getName());
    /**
     * Null until Adjust reports a deferred deep link; getDeferredDeeplink returns it as is.
     */
    private String deferredDeeplink;
    /**
     * Maps trigger names to Adjust event tokens; names absent here are not tracked.
     */
    private Map<String, String> eventTokens;
    private KeepAlive keepAlive;

    public AdjustTracker(String appId, String state, Map<String, String> tokenId) {

        // Only the exact state "sandbox" selects the sandbox environment; any other value, null
        // included, means production.
        String environment = CONFIG_SANDBOX.equals(state) ? AdjustConfig.ENVIRONMENT_SANDBOX :
                AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(AppEngine.instance().getApplication(), appId, environment);
        config.setOnDeeplinkResponseListener(new OnDeeplinkResponseListener() {
            @Override
            public boolean launchReceivedDeeplink(Uri uri) {
                logger.verbose("Deferred deeplink received: %s", uri);
                deferredDeeplink = uri.toString();
                return true;
            }
        });

        Adjust.onCreate(config);
        // Called here because the current activity may already be resumed, and the callbacks
        // registered next only report later lifecycle changes.
        Adjust.onResume();
        AppEngine.instance().getApplication().registerActivityLifecycleCallbacks(this);

        eventTokens = tokenId;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only resume and pause are passed to Adjust; the other lifecycle callbacks are left
        // empty.
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public String getName() {
        return "Adjust";
    }

    @Override
    public void trackDefaultEvent(String name, Map<String, Object> parameters) {
        // A null event means no token is configured for this name, and the call does nothing, not
        // even a keep-alive reset.
        AdjustEvent event = createEventForTrigger(name);

        if (null != event) {
            logger.verbose("Default Event - attributes: %s", parameters);
            addAttributesFromDictionary(parameters, event);

            Adjust.trackEvent(event);

            resetKeepAlive();
        }
    }

    @Override
    public void trackRevenueEvent(String name, Map<String, Object> parameters) {
        // The event is looked up before the branch, so a missing token logs a debug line even for
        // subscriptions, which do not use it.
        AdjustEvent event = createEventForTrigger(name);
        String itemType = (String) parameters.get("item_type");
        String eventType = (String) parameters.get("event_type");

        // Subscription purchases need item_type "subscription" and event_type "revenue", compared
        // without case, and go through Adjust's Play Store subscription call instead of an event
        // token.
        if (itemType != null && itemType.equalsIgnoreCase("subscription") && eventType != null && eventType.equalsIgnoreCase("revenue")) {
            // price and transaction_date, when present, must be whole-number strings or
            // Long.parseLong throws NumberFormatException; missing numbers become 0 and missing
            // text fields "".
            long itemPrice = parameters.containsKey("price") ? Long.parseLong((String) parameters.get("price")) : 0;
            long date = parameters.containsKey("transaction_date") ? Long.parseLong((String) parameters.get("transaction_date")) : 0;
            String orderId = parameters.containsKey("order_id") ? (String) parameters.get("order_id") : "";
            String currency = parameters.containsKey("currency") ? (String) parameters.get("currency") : "";
            String sku = parameters.containsKey("sku") ? (String) parameters.get("sku") : "";
            String signature = parameters.containsKey("signature") ? (String) parameters.get("signature") : "";
            String purchaseToken = parameters.containsKey("purchaseToken") ? (String) parameters.get("purchaseToken") : "";

            AdjustPlayStoreSubscription adjustPlayStoreSubscription = new AdjustPlayStoreSubscription(itemPrice, currency, sku, orderId, signature, purchaseToken);
            adjustPlayStoreSubscription.setPurchaseTime(date);

            // This branch adds no gzc_ parameters and does not restart the keep-alive.
            Adjust.trackPlayStoreSubscription(adjustPlayStoreSubscription);

            logger.verbose("[SUBSCRIPTION] Subscription event parameters: currency: %s, value: %s, order id: %s, other attributes: %s", currency, itemPrice, orderId, parameters);
            logger.verbose("[SUBSCRIPTION] Subscription event sent to Adjust");

        } else if (null != event) {
            String currency = (String) parameters.get("currency");
            // item_price is required here and Double.valueOf throws on a missing or non-numeric
            // value; item_price "4.99" with currency "EUR" gives revenue 4.99 in EUR.
            double value = Double.valueOf((String) parameters.get("item_price"));
            String orderId = (String) parameters.get("order_id");

            event.setRevenue(value, currency);
            if (orderId != null && !orderId.equals("")) {
                event.setOrderId(orderId);
            }
            addAttributesFromDictionary(parameters, event);

            logger.verbose("Revenue event - currency: %s, value: %s, order id: %s, other attributes: %s", currency, value, orderId, parameters);

            Adjust.trackEvent(event);

            resetKeepAlive();
        }
    }

    @Override
    public void trackResourceEvent(String name, Map<String, Object> parameters) {
        AdjustEvent event = createEventForTrigger(name);

        if (null != event) {
            logger.verbose("Resource Event - attributes: %s", parameters);
            addAttributesFromDictionary(parameters, event);

            Adjust.trackEvent(event);

            resetKeepAlive();
        }
    }

    @Override
    public void trackDeviceTokenReceived(String name, Map<String, Object> parameters) {
        // Only device_token_string is read and the name is ignored; without that key nothing is
        // sent and the keep-alive is untouched.
        if (parameters.containsKey("device_token_string")) {
            String deviceToken = (String) parameters.get("device_token_string");

            Adjust.setPushToken(deviceToken);

            logger.debug("Adjust setPushToken %s", deviceToken);

            resetKeepAlive();
        } else {
            logger.debug("Param %s not found", "device_token_string");
        }
    }

    @Override
    public void trackScreen(String name) { } // Not implemented

    @Override
    public void initializeKeepAlive(int intervalInMinutes) {
        // Replaces any earlier KeepAlive reference and starts the new one at once; "Adjust" only
        // labels its logs.
        this.keepAlive = new KeepAlive(this, intervalInMinutes, "Adjust");
        this.keepAlive.reset();
    }

    @Override
    public String getDeferredDeeplink() {
        return deferredDeeplink;
    }

    private void resetKeepAlive() {
        if (null != keepAlive) {
            keepAlive.reset();
        }
    }

    /**
     * Each entry becomes both a callback and a partner parameter with a "gzc_" key and a string
     * value, so "level"=5 becomes "gzc_level"="5". A null map adds nothing; a null value throws
     * NullPointerException.
     */
    private void addAttributesFromDictionary(Map<String, Object> parameters, AdjustEvent event) {
        if (null != parameters) {
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                String key = "gzc_" + entry.getKey();
                event.addCallbackParameter(key, entry.getValue().toString());
                event.addPartnerParameter(key, entry.getValue().toString());
            }
        }
    }

    private AdjustEvent createEventForTrigger(String triggerName) {
        // The trigger name is the key, keep_alive included; a missing token yields null after a
        // debug log.
        String token = eventTokens.get(triggerName);

        if (null == token) {
            logger.debug("Adjust event without token won't be tracked. Trigger name: %s", triggerName);
            return null;
        } else {
            return new AdjustEvent(token);
        }
    }

    @Override
    public void onKeepAliveTimeout(String timestamp) {
        logger.debug(String.format("Keep alive event will be sent to Adjust, threshold of %s minutes reached",
                keepAlive.getIntervalInMinutes()));
        // Reported only when a "keep_alive" token exists, and not reset here because KeepAlive
        // restarted its timer before calling back.
        AdjustEvent event = createEventForTrigger("keep_alive");

        if (null != event) {
            Map <String, Object> parameters = new HashMap<>();
            parameters.put("timestamp", timestamp);

            addAttributesFromDictionary(parameters, event);
            Adjust.trackEvent(event);
        }
    }

    @Override
    public void onApplicationDidEnterBackground() {
        if (null != keepAlive) {
            keepAlive.pause();
        }
    }

    @Override
    public void onApplicationDidBecomeActive() {
        if (null != keepAlive) {
            keepAlive.resume();
        }
    }

}
