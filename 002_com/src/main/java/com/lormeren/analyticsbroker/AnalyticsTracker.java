package com.lormeren.analyticsbroker;

import java.util.Map;

/**
 * A tracker also gets foreground and background events and keep-alive timeouts, because it extends
 * both listener interfaces. In the trackers shown, an event sent through a track method restarts
 * the keep-alive countdown, but only after initializeKeepAlive has been called. An interval of
 * zero or less becomes 25 minutes.
 */
public interface AnalyticsTracker extends ApplicationEventListener, KeepAlive.KeepAliveListener {

    /**
     * Tracker name getter.
     *
     * @return Tracker name.
     */
    String getName();

    /**
     * Method that sends default events by the tracking service implementation.
     *
     * @param name       Event name.
     * @param parameters Parameters that will be sent. They will be converted to Strings before sending.
     */
    void trackDefaultEvent(String name, Map<String, Object> parameters);

    /**
     * This method tracks a revenue event.
     *
     * @param name       Revenue event name.
     * @param parameters Parameters for a revenue event.
     */
    void trackRevenueEvent(String name, Map<String, Object> parameters);

    /**
     * This method tracks a resource event.
     *
     * @param name       Resource event name.
     * @param parameters Parameters for a resource event.
     */
    void trackResourceEvent(String name, Map<String, Object> parameters);

    /**
     * This method tracks a device token received event.
     *
     * @param name       Device token event name.
     * @param parameters Parameters for a token received event.
     */
    void trackDeviceTokenReceived(String name, Map<String, Object> parameters);

    /**
     * This method retrieves out the deferred deep link that may exist.
     * The deepLink returned here is not guaranteed to be needed/correct,
     * it is only a possibility only depending on whether the tracker API has
     * one and whether the user installed the app from a link that was tracked
     * with this tracker (eg: an Adjust link that probably would have a deferred
     * deep link configured) and if the order of the install is correct (User saw the link,
     * installed the application, opened it -> this should lead to returning
     * the deepLink here)
     */
    String getDeferredDeeplink();

    /**
     * This method is used to track screen event
     *
     * @param name Screen name
     */
    void trackScreen(String name);

    /**
     * Initializes the keep alive timer.
     *
     * @param intervalInMinutes The interval count in minutes
     */
    void initializeKeepAlive(int intervalInMinutes);
}
