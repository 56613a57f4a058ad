/*
 * Declares the operations every analytics backend wrapper implements: session lifecycle,
 * keep-alives, revenue and resource events, privacy flags, session parameters and deferred
 * deeplinks. TrackerFactory builds instances and returns them typed as this interface.
 */
package com.lormeren.analyticsbroker.trackers

interface AnalyticsTracker {
    val name: String
    fun trackSessionStart(triggerName: String, dataMap: Map<String, Any?>)
    fun trackSessionBreak(triggerName: String, dataMap: Map<String, Any?>)
    fun trackSessionReset()
    fun trackKeepAlive(timestamp: String)
    fun trackRevenueEvent(triggerName: String, dataMap: Map<String, Any?>)
    fun trackRevenueIap(triggerName: String, dataMap: Map<String, Any?>)
    fun trackRevenueSubscription(triggerName: String, dataMap: Map<String, Any?>)
    fun trackAdRevenue(dataMap: Map<String, Any?>)
    fun trackResourceEvent(triggerName: String, dataMap: Map<String, Any?>)
    fun trackDefaultEvent(triggerName: String, dataMap: Map<String, Any?>)

    /**
     * The four privacy settings are passed as strings rather than booleans.
     */
    @SuppressWarnings("SameParameterValue")
    fun setAnalyticsPrivacy(
        eea: String, adPersonalization: String, adUserData: String, npa: String
    )

    fun trackDeviceTokenReceived(triggerName: String, dataMap: Map<String, Any?>)
    fun addSessionParameters(dataMap: Map<String, Any?>)

    fun removeSessionParameters(dataMap: Map<String, Any?>)
    val deferredDeeplink: String?

    fun trackPrivacyConfigLoadMetrics()
    fun trackInitialConsentLoadMetrics()
}
