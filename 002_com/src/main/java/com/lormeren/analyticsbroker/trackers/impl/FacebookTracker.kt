/*
 * Forwards ad revenue to the Facebook app-events logger and ignores every other tracker callback.
 * trackAdRevenue maps the ad format to an ad_type value and adds a fixed USD currency. It then
 * logs an AdImpression event whose value is the revenue. The logger is created once when the
 * tracker is constructed and is shared by all calls.
 */
package com.lormeren.analyticsbroker.trackers.impl

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.lormeren.analyticsbroker.trackers.AnalyticsTracker
import com.lormeren.appengine.AppEngine

class FacebookTracker : AnalyticsTracker {
    override val name: String
        get() = "Facebook"
    override val deferredDeeplink: String
        get() = ""
    override fun trackDefaultEvent(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackResourceEvent(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackDeviceTokenReceived(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackRevenueEvent(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackRevenueIap(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackRevenueSubscription(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackAdRevenue(dataMap: Map<String, Any?>) {
        // A missing adFormat gives the string "null" here. Formats not listed below pass through
        // unchanged, so "NATIVE" becomes "native" but "VIDEO" stays "VIDEO".
        var adType = dataMap["adFormat"].toString()
        when (adType) {
            "INTER" -> adType = "interstitial"
            "REWARDED" -> adType = "rewarded_video"
            "NATIVE" -> adType = "native"
            "REWARDED_INTER" -> adType = "interstitial"
            "LEADER", "MREC", "BANNER" -> adType = "banner"
        }
        val param = Bundle().apply {
            putString("ad_type", adType)
            putString("fb_currency", "USD")
        }
        val adRevenue = dataMap["revenue"].toString().toDouble()
        facebookAnalytics.logEvent("AdImpression", adRevenue, param)
    }
    override fun trackKeepAlive(timestamp: String) {}
    override fun trackSessionStart(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackSessionBreak(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackSessionReset() {}
    override fun addSessionParameters(dataMap: Map<String, Any?>) {}
    override fun removeSessionParameters(dataMap: Map<String, Any?>) {}
    override fun setAnalyticsPrivacy(
        eea: String,
        adPersonalization: String,
        adUserData: String,
        npa: String
    ) {}

    override fun trackInitialConsentLoadMetrics() {

    }

    override fun trackPrivacyConfigLoadMetrics() {

    }

    /**
     * Although declared after the methods, it is initialized during construction, so it exists
     * before any track call.
     */
    private val facebookAnalytics = AppEventsLogger.newLogger(
        AppEngine.instance().applicationContext
    )
}
