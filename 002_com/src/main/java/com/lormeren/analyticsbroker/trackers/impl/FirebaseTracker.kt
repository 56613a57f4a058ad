/*
 * Sends analytics events to Firebase Analytics, turning the broker's generic data maps into
 * Firebase bundles. Default events keep their parameters as strings, and resource events are
 * renamed into Firebase's earn and spend virtual-currency events. Ad revenue becomes an
 * ad_impression event, and keep-alives carry a timestamp. One FirebaseAnalytics instance, fetched
 * at construction, serves every call, and the user_group user property is set once in init. The
 * session, revenue, privacy and consent callbacks do nothing.
 */
package com.lormeren.analyticsbroker.trackers.impl

import android.os.Bundle
import com.lormeren.analyticsbroker.ManagerUserGroup
import com.lormeren.analyticsbroker.trackers.AnalyticsTracker
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Locale
import java.util.Objects

/**
 * Implementation of Firebase [AnalyticsTracker].
 */
internal class FirebaseTracker : AnalyticsTracker {
    /**
     * These are matched as substrings of the lowercased SDK and network names in trackAdRevenue;
     * SMARTADS is the fixed event_source value.
     */
    private val ADMOB = "admob"
    private val GOOGLE = "google"
    private val SMARTADS = "smartads"
    private val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(AppEngine.instance().applicationContext)
    private val logger: Logger =
        Logger.getLogger("analyticsbroker", FirebaseTracker::class.java.name)
    /**
     * The property is set only here, from the group known when the tracker is built; nothing in
     * this class updates it later.
     */
    init {
        firebaseAnalytics.setUserProperty("user_group", ManagerUserGroup.getUserGroup().toString())
    }

    override val name: String
        get() = "Firebase"
    override val deferredDeeplink: String
        get() = ""

    override fun trackDefaultEvent(triggerName: String, dataMap: Map<String, Any?>) {
        var eventName: String? = triggerName
        // Works on a copy so that the removal below leaves the caller's map intact.
        val parameters = HashMap<String, Any?>(dataMap)

        // Use the param analytics_event_name when present
        if (parameters.containsKey("analytics_event_name")) {
            // The analytics_event_name value overrides triggerName and must be a String. For
            // example, trigger "level_end" with {analytics_event_name: "lvl_done", score: 10} logs
            // "lvl_done" with score="10".
            eventName = parameters["analytics_event_name"] as String?
            parameters.remove("analytics_event_name")
        }
        val firebaseBundle = Bundle()
        for (key in parameters.keys) {
            firebaseBundle.putString(key, parameters[key].toString())
        }
        logger.verbose("Default Event: $eventName - parameters: $parameters")
        firebaseAnalytics.logEvent(eventName!!, firebaseBundle)
    }

    override fun trackResourceEvent(triggerName: String, dataMap: Map<String, Any?>) {
        val parameters = HashMap<String, Any?>(dataMap)
        val eventType: String
        val itemType: String?
        if (parameters.containsKey("source_type")) {
            eventType = "earn_virtual_currency"
            itemType = parameters["source_type"] as String?
        } else {
            eventType = "spend_virtual_currency"
            itemType = parameters["sink_type"] as String?
        }
        val virtualCurrencyName = parameters["item_type"] as String?
        val itemId = parameters["item_id"] as String?
        val quantity =
            if (parameters.containsKey("item_quantity")) (parameters["item_quantity"] as String?)!!.toInt() else 0
        // Every input key is dropped and re-added under Firebase's names, so {source_type:
        // "reward", item_type: "coins", item_id: "chest", item_quantity: "5"} becomes
        // earn_virtual_currency with item_category=reward, virtual_currency_name=coins,
        // item_id=chest and quantity=5. A missing item_quantity gives 0.
        parameters.remove("analytics_event_name")
        parameters.remove("source_type")
        parameters.remove("sink_type")
        parameters.remove("item_type")
        parameters.remove("item_id")
        parameters.remove("item_quantity")
        parameters["virtual_currency_name"] = virtualCurrencyName
        parameters["quantity"] = quantity
        parameters["item_category"] = itemType
        parameters["item_id"] = itemId
        logger.verbose("Resource event: %s - parameters: %s", eventType, parameters)
        val firebaseBundle = Bundle()
        for (key in parameters.keys) {
            val value = parameters[key]
            // Keys whose source value was absent hold null and are skipped instead of being sent
            // as "null".
            if (value != null) {
                firebaseBundle.putString(key, value.toString())
            }
        }
        firebaseAnalytics.logEvent(eventType, firebaseBundle)
    }

    override fun trackDeviceTokenReceived(triggerName: String, dataMap: Map<String, Any?>) {
        // Nothing to track
    }

    override fun trackRevenueEvent(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackRevenueIap(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackRevenueSubscription(triggerName: String, dataMap: Map<String, Any?>) {}

    override fun trackAdRevenue(dataMap: Map<String, Any?>) {
        try {
            // A missing key makes requireNonNull throw with the message from toMissingParamError.
            // The catch below logs it, and no event is sent.
            val sdk = Objects.requireNonNull(dataMap["sdkName"], toMissingParamError("sdkName"))
                .toString()
                .lowercase(Locale.getDefault())
            // The SDK is checked before networkName, so AdMob SDK events return even when no
            // network name is given.
            if (sdk.contains(ADMOB)) {
                return
            }
            val networkName = Objects.requireNonNull(dataMap["networkName"], toMissingParamError("networkName"))
                .toString()
                .lowercase(Locale.getDefault())
            // Impressions from AdMob or Google networks are never sent; for example, "Google
            // AdMob" lowercases to "google admob" and returns here.
            if (networkName.contains(ADMOB) || networkName.contains(GOOGLE)) {
                return
            }
            val adUnitId = Objects.requireNonNull(dataMap["adUnitId"], toMissingParamError("adUnitId")).toString()
            val adFormat = Objects.requireNonNull(dataMap["adFormat"], toMissingParamError("adFormat")).toString()
            val revenue = Objects.requireNonNull(dataMap["revenue"], toMissingParamError("revenue")).toString().toDouble()
            logger.verbose("Sending ad revenue to Firebase: $dataMap")
            val bundle = Bundle().apply {
                putString("ad_platform", sdk)
                putString("ad_unit_name", adUnitId)
                putString("ad_format", adFormat)
                putString("ad_source", networkName)
                putDouble("value", revenue)
                putString("currency", "USD")
                putString("event_source", SMARTADS)
            }
            firebaseAnalytics.logEvent("ad_impression", bundle)
        } catch (npe: NullPointerException) {
            logger.error("Error sending ad revenue to Firebase: " + npe.message)
        }
    }

    override fun trackKeepAlive(timestamp: String) {
        val keepAliveBundle = Bundle().apply {
            // The timestamp is passed through as given, without parsing.
            putString("timestamp", timestamp)
        }
        firebaseAnalytics.logEvent("keep_alive", keepAliveBundle)
    }

    override fun trackSessionStart(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackSessionBreak(triggerName: String, dataMap: Map<String, Any?>) {}
    override fun trackSessionReset() {}
    override fun addSessionParameters(dataMap: Map<String, Any?>) {}
    override fun removeSessionParameters(dataMap: Map<String, Any?>) {}
    override fun setAnalyticsPrivacy(
        eea: String, adPersonalization: String, adUserData: String,
        npa: String
    ) {}

    override fun trackInitialConsentLoadMetrics() {}
    override fun trackPrivacyConfigLoadMetrics() {}

    private fun toMissingParamError(param: String): String {
        return String.format("FirebaseAnalytics.trackAdRevenue: Missing %s", param)
    }
}
