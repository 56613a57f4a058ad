/*
 * Sends game analytics to Firebase Analytics. Default events keep their parameters but may be
 * renamed, resource events are mapped onto Firebase's earn and spend virtual currency events, and
 * each parameter goes into a Bundle as a string. Revenue, push token and screen calls do nothing,
 * and no deferred deep link is offered. Default and resource events restart the optional
 * keep-alive, whose timeout logs a "keep_alive" event with a timestamp.
 */
package com.lormeren.analyticsbroker.trackers;

import android.os.Bundle;

import com.lormeren.analyticsbroker.AnalyticsTracker;
import com.lormeren.analyticsbroker.KeepAlive;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.log.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class FirebaseTracker implements AnalyticsTracker, KeepAlive.KeepAliveListener {

    private final Logger logger = Logger.getLogger("analyticsbroker", getClass().getName());
    private final FirebaseAnalytics firebaseAnalytics;

    private KeepAlive keepAlive;

    public FirebaseTracker() {
        firebaseAnalytics = FirebaseAnalytics.getInstance(AppEngine.instance().getApplicationContext());
    }

    @Override
    public String getName() {
        return "Firebase";
    }

    @Override
    public void trackDefaultEvent(String name, Map<String, Object> parameters) {
        String eventName;
        // Works on a copy so removing keys leaves the caller's map unchanged.
        Map<String, Object> eventParameters = new HashMap<>(parameters);

        // An analytics_event_name parameter overrides the event name and is not sent itself, e.g.
        // name "level_end" with analytics_event_name "lvl_done" logs "lvl_done".
        if (eventParameters.containsKey("analytics_event_name")) {
            eventName = (String) eventParameters.get("analytics_event_name");
            eventParameters.remove("analytics_event_name");
        } else {
            eventName = name;
        }

        Bundle eventBundle = new Bundle();

        for (String key : eventParameters.keySet()) {
            // Each value must be non-null, since toString is called on every one.
            eventBundle.putString(key, eventParameters.get(key).toString());
        }

        logger.verbose("Default Event: %s - parameters: %s", eventName, eventParameters);

        firebaseAnalytics.logEvent(eventName, eventBundle);

        resetKeepAlive();
    }

    @Override
    public void trackRevenueEvent(String name, Map<String, Object> parameters) {
    }

    @Override
    public void trackResourceEvent(String name, Map<String, Object> parameters) {
        String eventName;

        Map<String, Object> eventParameters = new HashMap<>(parameters);

        String itemCategory;
        // A source_type key marks an earn event and supplies the category; otherwise it is a spend
        // event whose category comes from sink_type.
        if (eventParameters.containsKey("source_type")) {
            eventName = FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY;
            itemCategory = (String) eventParameters.get("source_type");
        } else {
            eventName = FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY;
            itemCategory = (String) eventParameters.get("sink_type");
        }
        String itemName = (String) eventParameters.get("item_type");
        String itemId = (String) eventParameters.get("item_id");
        // item_quantity must be an integer string; Integer.valueOf throws NumberFormatException if
        // it is missing or not numeric.
        Integer itemQuantity = Integer.valueOf((String) eventParameters.get("item_quantity"));

        // The game's keys are removed before the Firebase standard keys are added, so each value
        // is sent once under the standard name while other parameters pass through. E.g.
        // source_type "quest", item_type "gems", item_id "g1", item_quantity "5" become an earn
        // event with currency name gems, quantity 5, category quest and item id g1.
        eventParameters.remove("analytics_event_name");
        eventParameters.remove("source_type");
        eventParameters.remove("sink_type");
        eventParameters.remove("item_type");
        eventParameters.remove("item_id");
        eventParameters.remove("item_quantity");

        eventParameters.put(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, itemName);
        eventParameters.put(FirebaseAnalytics.Param.QUANTITY, itemQuantity);
        eventParameters.put(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);
        eventParameters.put(FirebaseAnalytics.Param.ITEM_ID, itemId);

        logger.verbose("Resource event: %s - parameters: %s", eventName, eventParameters);

        Bundle eventBundle = new Bundle();

        for (String key : eventParameters.keySet()) {
            Object parameter = eventParameters.get(key);
            // Unlike default events, null values are skipped here, such as a missing item_id or
            // sink_type.
            if (parameter != null) eventBundle.putString(key, parameter.toString());
        }

        firebaseAnalytics.logEvent(eventName, eventBundle);

        resetKeepAlive();
    }

    @Override
    public void trackDeviceTokenReceived(String name, Map<String, Object> parameters) {
    }

    @Override
    public void trackScreen(String name) {
    }

    @Override
    public void initializeKeepAlive(int intervalInMinutes) {
        this.keepAlive = new KeepAlive(this, intervalInMinutes, "Firebase");
        this.keepAlive.reset();
    }

    @Override
    public void onKeepAliveTimeout(String timestamp) {
        // No event mapping is checked: every timeout is logged as keep_alive with the timestamp as
        // a string.
        logger.debug(String.format("Keep alive event will be sent to Firebase, threshold of %s minutes reached",
                keepAlive.getIntervalInMinutes()));
        Bundle bundle = new Bundle();
        bundle.putString("timestamp", timestamp);
        firebaseAnalytics.logEvent("keep_alive", bundle);
    }

    private void resetKeepAlive() {
        if (null != keepAlive) {
            keepAlive.reset();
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

    @Override
    public String getDeferredDeeplink() {
        return null;
    }
    
}
