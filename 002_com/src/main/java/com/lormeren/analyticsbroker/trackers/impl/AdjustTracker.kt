/*
 * Forwards the app's analytics calls to the Adjust SDK. The constructor configures and starts the
 * SDK and registers for activity lifecycle callbacks so Adjust's resume and pause calls follow the
 * app. It also sets global session parameters. Most track calls go through trackEvent: a trigger
 * name is looked up in eventTokens to build one or two AdjustEvents, and every dataMap entry is
 * attached as a callback and partner parameter. Revenue, ad revenue, push token, privacy consent
 * and attribution caching use their own Adjust APIs instead.
 */
package com.lormeren.analyticsbroker.trackers.impl

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustPlayStoreSubscription
import com.adjust.sdk.AdjustThirdPartySharing
import com.adjust.sdk.LogLevel
import com.adjust.sdk.cache.attribution.AdjustAttributionData
import com.adjust.sdk.cache.attribution.AttributionCacheManager
import com.adjust.sdk.cache.attribution.AttributionCacheProvider
import com.lormeren.analyticsbroker.trackers.AnalyticsTracker
import com.lormeren.analyticsbroker.utils.MapUtils
import com.lormeren.analyticsbroker.utils.NumberUtils
import com.lormeren.analyticsbroker.utils.SchemaVersionValue
import com.lormeren.analyticsbroker.utils.ValidationTypeEventSmartAds
import com.lormeren.analyticsbroker.utils.toStringRevenue
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.http.LoadStatus
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.PrivacyManager
import java.util.Locale

/**
 * Must be built once AppEngine has an application, since both the init block and the
 * attributionCacheManager field read it during construction.
 */
@Suppress("TooManyFunctions")
class AdjustTracker(
    appName: String?,
    appTag: String,
    appToken: String,
    environment: String,
    private val eventTokens: Map<String, String>
) : AnalyticsTracker, Application.ActivityLifecycleCallbacks {

    private val logger = Logger.getLogger("analyticsbroker", javaClass.name)
    override val name: String = "Adjust"
    /**
     * Stays empty until the deferred deeplink listener fires, so getDeferredDeeplink returns ""
     * before then.
     */
    private var deferredDeeplinkRef: String = ""
    /**
     * Receives attribution snapshots from handleAttribution; whether the cache is actually
     * rewritten is left to updateCacheIfNeeded.
     */
    private val attributionCacheManager: AttributionCacheManager =
        AttributionCacheProvider.getManager(AppEngine.instance().application)

    init {
        val application = AppEngine.instance().application

        // Only the exact string "sandbox" selects the sandbox environment with verbose logging;
        // any other value, including "Sandbox", means production with logging suppressed.
        val envAdjust = if (environment == "sandbox") {
            AdjustConfig.ENVIRONMENT_SANDBOX
        } else {
            AdjustConfig.ENVIRONMENT_PRODUCTION
        }

        val logLevel = if (environment == "sandbox") {
            LogLevel.VERBOSE
        } else {
            LogLevel.SUPPRESS
        }

        val config = AdjustConfig(application, appToken, envAdjust)
        config.setLogLevel(logLevel)
        config.setFbAppId(getFBAppID())
        // The listener must be set before initSdk so a deferred link arriving during startup is
        // kept; returning true lets the SDK go on and open the link.
        config.setOnDeferredDeeplinkResponseListener { deeplink: Uri ->
            logger.verbose("Deferred deeplink received: %s", deeplink)
            deferredDeeplinkRef = deeplink.toString()
            true
        }

        config.setOnAttributionChangedListener { attribution ->
            handleAttribution(attribution)
        }

        // Adjust.onResume is called once right after start because registering the lifecycle
        // callbacks does not replay a resume for an activity that is already in the foreground.
        Adjust.initSdk(config)
        Adjust.onResume()

        application.registerActivityLifecycleCallbacks(this)

        // A null or empty appName only clears the app_name session parameter; schema_version is
        // still set either way.
        if (appName.isNullOrEmpty()) {
            removeTrackAppInfo()
        } else {
            trackAppInfo(appName, appTag)
        }

        trackABTest()
    }

    override val deferredDeeplink: String get() = deferredDeeplinkRef

    override fun trackSessionStart(triggerName: String, dataMap: Map<String, Any?>) {
        trackEvent(triggerName, dataMap)
    }

    override fun trackSessionBreak(triggerName: String, dataMap: Map<String, Any?>) {
        trackEvent(triggerName, dataMap)
    }

    override fun trackDefaultEvent(triggerName: String, dataMap: Map<String, Any?>) {
        trackEvent(triggerName, dataMap)
    }

    override fun trackResourceEvent(triggerName: String, dataMap: Map<String, Any?>) {
        trackEvent(triggerName, dataMap)
    }

    /**
     * Sends ad revenue in USD through Adjust's ad revenue API, not through an event token, so no
     * eventTokens entry is needed.
     */
    override fun trackAdRevenue(dataMap: Map<String, Any?>) {
        val revenueString: String? = dataMap["revenue"]?.toStringRevenue()
        val revenue: Double? = revenueString?.toDouble()
        val sdkName: Any? = dataMap["sdkName"]
        // Only the exact value "Admob" selects the AdMob source; any other or missing sdkName is
        // reported as AppLovin MAX.
        val adRevenue: AdjustAdRevenue =
            if (sdkName == "Admob") AdjustAdRevenue("admob_sdk") else AdjustAdRevenue("applovin_max_sdk")
        val networkName = dataMap["networkName"].toString()
        val adUnitId = dataMap["adUnitId"].toString()
        val placement = dataMap["placement"].toString()
        adRevenue.setRevenue(revenue, "USD")
        adRevenue.setAdRevenueNetwork(networkName)
        adRevenue.setAdRevenueUnit(adUnitId)
        adRevenue.setAdRevenuePlacement(placement)
        Adjust.trackAdRevenue(adRevenue)
        logger.verbose("Ad Revenue Event {Currency: USD, Revenue: $revenueString, SDK: $sdkName, Network: $networkName, Ad Unit ID: $adUnitId, Placement: $placement }")
    }

    /**
     * Routes to the Play Store subscription path only when item_type is "subscription" and
     * event_type is "revenue", both ignoring case. A subscription with any other event_type is
     * tracked as an in-app purchase.
     */
    override fun trackRevenueEvent(triggerName: String, dataMap: Map<String, Any?>) {
        val isAutoRenewable = MapUtils.getString(dataMap, "item_type")
            .equals("subscription", true)

        if (isAutoRenewable && MapUtils.getString(dataMap, "event_type").equals("revenue", true)) {
            trackRevenueSubscription(triggerName, dataMap)
            return
        }

        trackRevenueIap(triggerName, dataMap)
    }

    /**
     * Sends the purchase to Adjust's Play Store subscription API and then also fires the trigger's
     * normal token events through trackEvent. So one call produces a subscription record plus one
     * or two plain events without revenue.
     */
    override fun trackRevenueSubscription(triggerName: String, dataMap: Map<String, Any?>) {
        val priceMicros = NumberUtils.parseLong(dataMap["price"])
        val currency = MapUtils.getString(dataMap, "currency")
        val productId = MapUtils.getString(dataMap, "sku")
        val transactionId = MapUtils.getString(dataMap, "transaction_id")
        val receipt = MapUtils.getString(dataMap, "signature")
        val purchaseToken = MapUtils.getFirstNonEmptyString(
            dataMap,
            "purchase_token",
            "purchaseToken"
        )

        val subscription = AdjustPlayStoreSubscription(
            priceMicros,
            currency,
            productId,
            transactionId,
            receipt,
            purchaseToken
        )
        // The purchase time comes from transaction_date and is parsed as a long like the price.
        subscription.setPurchaseTime(NumberUtils.parseLong(dataMap["transaction_date"]))

        val salesRegion = MapUtils.getString(dataMap, "sales_region")
        subscription.addPartnerParameter("salesRegion", salesRegion)

        Adjust.trackPlayStoreSubscription(subscription)

        trackEvent(triggerName, dataMap)
    }

    /**
     * Each event built for the trigger gets the price and currency as revenue, so a trigger with
     * an extra "__adjust" token reports the revenue twice.
     */
    override fun trackRevenueIap(triggerName: String, dataMap: Map<String, Any?>) {
        val events = createEventsForTrigger(triggerName)

        for (event: AdjustEvent in events) {

            val price = NumberUtils.parseDouble(dataMap["price"])
            val currency = MapUtils.getString(dataMap, "currency")
            event.setRevenue(price, currency)

            val transactionId: String = MapUtils.getString(dataMap, "transaction_id")

            // An empty transaction_id is left off, so Adjust gets no order id for that event.
            if (transactionId.isNotEmpty()) {
                event.setOrderId(transactionId)
            }

            sendEvent(event, dataMap)
        }
    }

    /**
     * Only a String value is accepted; any other type in device_token_string is treated as
     * missing.
     */
    override fun trackDeviceTokenReceived(triggerName: String, dataMap: Map<String, Any?>) {
        val deviceToken = dataMap["device_token_string"] as? String

        if (deviceToken != null) {
            Adjust.setPushToken(deviceToken, AppEngine.instance().getApplicationContext())
            logger.debug("Adjust setPushToken $deviceToken")
            return
        }
        logger.debug("Param device_token_string not found")
    }

    /**
     * Sent through the normal token lookup, so nothing is tracked unless eventTokens has a
     * "keep_alive" entry.
     */
    override fun trackKeepAlive(timestamp: String) {
        val map = mapOf(
            "timestamp" to timestamp
        )
        trackEvent("keep_alive", map)
    }

    /**
     * Returns without sending when the privacy flow has no initial consent metrics yet. Otherwise
     * it sends a "consent_load" diagnostic through the "diagnostics_event" trigger.
     */
    override fun trackInitialConsentLoadMetrics() {
        val initialConsentMetrics = AppEngine.instance()
            .privacyFlowController
            .initialConsentMetrics

        if (initialConsentMetrics == null) return

        val packageConfig = PrivacyManager.currentConfig!!.packageConfig
        // Locale.US keeps a dot as the decimal separator, e.g. 1.234 seconds becomes "1.23" on any
        // device.
        val loadTime = "%.2f".format(Locale.US, initialConsentMetrics.loadTimeInSec)

        val eventName: String = "consent_load"
        // The package value joins id and revision, e.g. id 3 and revision 7 give "3.7"; a null id
        // is written as 0.
        val eventParams = mapOf(
            "event_name" to eventName,
            "status" to "${initialConsentMetrics.status}",
            "load_time" to loadTime,
            "requests" to AppEngine.instance().privacyFlowController.initialConsentLoadAttempts,
            "package" to "${packageConfig?.id ?: 0}.${packageConfig!!.revision}"
        )
        trackEvent("diagnostics_event", eventParams)
    }

    /**
     * Sends a "privacy_config_load" diagnostic, or nothing when the privacy flow has no regulation
     * config metrics.
     */
    override fun trackPrivacyConfigLoadMetrics() {
        val regulationConfigMetrics = AppEngine.instance()
            .privacyFlowController
            .regulationConfigMetrics

        if (regulationConfigMetrics == null) return

        val status = regulationConfigMetrics.status!!
        val loadTime = "%.2f".format(Locale.US, regulationConfigMetrics.loadTimeInSec)
        // SUCCESS and TIMEOUT are reported as they are, and every other status is folded into
        // ERROR. For example, a status of X is sent as status ERROR with error_code X.
        val errCode = if (status == LoadStatus.SUCCESS || status == LoadStatus.TIMEOUT) {
            status
        } else {
            LoadStatus.ERROR
        }

        val eventParams = mutableMapOf<String, Any>(
            "event_name" to "privacy_config_load",
            "load_time" to loadTime,
            "status" to errCode
        ).apply {
            if (status != LoadStatus.SUCCESS && status != LoadStatus.TIMEOUT) {
                put("error_code", status)
            }
        }
        trackEvent("diagnostics_event", eventParams)
    }

    /**
     * Each value is sent as its toString text under a "gzcs_"-prefixed key, as both a global
     * callback and a global partner parameter.
     */
    override fun addSessionParameters(dataMap: Map<String, Any?>) {
        for ((key, value) in dataMap) {
            addSessionParameter(key, value.toString())
        }
    }

    /**
     * Only the keys are used; the values in dataMap are ignored.
     */
    override fun removeSessionParameters(dataMap: Map<String, Any?>) {
        for (key in dataMap.keys) {
            removeSessionParameter(key)
        }
    }

    /**
     * Clears every global partner and callback parameter, including app_tag, app_name and
     * schema_version set in the init block. They are not added again here.
     */
    override fun trackSessionReset() {
        Adjust.removeGlobalPartnerParameters()
        Adjust.removeGlobalCallbackParameters()
        logger.verbose("Resetting Session Parameters")
    }

    @Suppress("LongParameterList")
    override fun setAnalyticsPrivacy(
        eea: String,
        adPersonalization: String,
        adUserData: String,
        npa: String
    ) {
        logger.verbose(
            "[AdjustThirdPartySharing] Privacy settings: eea-$eea, " +
                "ad_personalization-$adPersonalization, " +
                "ad_user_data-$adUserData, " +
                "npa attributes-$npa"
        )

        // All four values go under the "google_dma" group as granular options; the null
        // constructor argument leaves the overall sharing switch unset.
        val adjustThirdPartySharing = AdjustThirdPartySharing(null)
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", eea)
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", adPersonalization)
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", adUserData)
        adjustThirdPartySharing.addGranularOption("google_dma", "npa", npa)

        Adjust.trackThirdPartySharing(adjustThirdPartySharing)

        logger.verbose("[AdjustThirdPartySharing] Privacy settings sent to Adjust")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // do nothing
    }

    override fun onActivityStarted(activity: Activity) {
        // do nothing
    }

    /**
     * These two callbacks keep Adjust's session timing in step with whichever activity is in the
     * foreground.
     */
    override fun onActivityResumed(activity: Activity) {
        Adjust.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
    }

    override fun onActivityStopped(activity: Activity) {
        // do nothing
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // do nothing
    }

    override fun onActivityDestroyed(activity: Activity) {
        // do nothing
    }

    /**
     * The "gzcs_" prefix keeps session keys apart from per-event keys, which use "gzc_".
     * removeSessionParameter must build the same full key for removal to match.
     */
    private fun addSessionParameter(key: String, param: String) {
        val fullKey = "gzcs_" + key
        Adjust.addGlobalCallbackParameter(fullKey, param)
        Adjust.addGlobalPartnerParameter(fullKey, param)
        logger.verbose("Adding Session Parameter: [$fullKey, $param]")
    }

    private fun removeSessionParameter(key: String) {
        val fullKey = "gzcs_" + key
        Adjust.removeGlobalCallbackParameter(fullKey)
        Adjust.removeGlobalPartnerParameter(fullKey)
        logger.verbose("Removing Session Parameter: $fullKey")
    }

    /**
     * Does nothing when the trigger has no token, since createEventsForTrigger then returns an
     * empty list.
     */
    private fun trackEvent(triggerName: String, dataMap: Map<String, Any?>) {
        val events = createEventsForTrigger(triggerName)

        for (event: AdjustEvent in events) {
            sendEvent(event, dataMap)
        }
    }

    /**
     * Attributes must be added before Adjust.trackEvent, because the event is handed to the SDK at
     * that call.
     */
    private fun sendEvent(event: AdjustEvent, dataMap: Map<String, Any?>) {
        addAttributes(event, dataMap)
        Adjust.trackEvent(event)
        logger.verbose("Sending ${event.eventName} to Adjust: $dataMap")
    }

    /**
     * Returns an empty list and logs an error when the trigger has no token. Otherwise it returns
     * the main event, plus a second one when a "<trigger>__adjust" token exists. For example,
     * tokens for "purchase" and "purchase__adjust" give two events. A "__adjust" token alone is
     * never used.
     */
    private fun createEventsForTrigger(triggerName: String): List<AdjustEvent> {
        val token = eventTokens[triggerName]

        if (token == null) {
            logger.error("Trigger $triggerName without Adjust token won't be tracked")
            return emptyList()
        }

        val events = mutableListOf(AdjustEvent(triggerName, token))

        // A trigger may have an extra Adjust-only token registered under "<trigger>__adjust"
        val adjustSpecialEvent = "${triggerName}__adjust"
        val specialToken = eventTokens[adjustSpecialEvent]
        if (specialToken != null) {
            events.add(AdjustEvent(adjustSpecialEvent, specialToken))
        }

        return events
    }

    private fun addAttributes(event: AdjustEvent, dataMap: Map<String, Any?>) {
        // Prefixing applies to every key when the global flag is on, or when the event name counts
        // as a smart ads type.
        val shouldAddGzcPrefix = ValidationTypeEventSmartAds.isAdjustPrefixEnabled()!! ||
                ValidationTypeEventSmartAds.isTypeSmartAds(event.eventName)

        for ((key, value) in dataMap) {
            var attributeName = key

            // Empty keys are dropped.
            if (attributeName.isEmpty()) {
                continue
            }

            // With prefixing on, "level" becomes "gzc_level" and "gzc_level" is left as it is.
            // With it off, only "event_counter" in any case is prefixed, e.g. "Event_Counter"
            // becomes "gzc_Event_Counter".
            if (shouldAddGzcPrefix && !attributeName.startsWith("gzc_")) {
                attributeName = "gzc_" + attributeName
            } else if (!shouldAddGzcPrefix && attributeName.equals("event_counter", true)) {
                attributeName = "gzc_" + attributeName
            }

            // The same text is sent as both callback and partner parameter, so the two always
            // carry the same value.
            val valueStr = value.toString()
            event.addCallbackParameter(attributeName, valueStr)
            event.addPartnerParameter(attributeName, valueStr)
        }
    }

    private fun handleAttribution(attribution: AdjustAttribution) {
        // "1" only when the network is "organic", ignoring case; a null network gives "0".
        val isOrganic =
            if (attribution.network?.equals("organic", true) ==
                true
            ) {
                "1"
            } else {
                "0"
            }

        // Copies the attribution fields, adds the current advertising id and the organic flag, and
        // hands the snapshot to the cache manager.
        val attributionData = AdjustAttributionData(
            attribution.trackerToken,
            attribution.trackerName,
            attribution.network,
            attribution.campaign,
            attribution.adgroup,
            attribution.creative,
            attribution.clickLabel,
            Adjust.getDefaultInstance().getAdId(),
            attribution.fbInstallReferrer,
            isOrganic
        )

        attributionCacheManager.updateCacheIfNeeded(attributionData)
    }

    /**
     * app_tag is always set even when empty. An empty appName removes app_name instead of setting
     * it.
     */
    private fun trackAppInfo(appName: String, appTag: String) {
        addSessionParameter("app_tag", appTag)
        if (appName.isNotEmpty()) {
            addSessionParameter("app_name", appName)
        } else {
            removeSessionParameter("app_name")
        }
        addSessionParameter("schema_version", SchemaVersionValue.schemaVersion)
    }

    /**
     * Used when no app name is given: clears a stale app_name but still sets schema_version.
     */
    private fun removeTrackAppInfo() {
        removeSessionParameter("app_name")
        addSessionParameter("schema_version", SchemaVersionValue.schemaVersion)
    }

    /**
     * Reads experiment_name and variant_name from remote config and sets only the non-empty ones
     * as session parameters, e.g. "gzcs_experiment_name". Nothing is added when both are missing.
     */
    private fun trackABTest() {
        val appEngine = AppEngine.instance()
        val params: MutableMap<String, String> = HashMap()

        appEngine.getStringRemoteConfig("experiment_name")?.let {
            if (it.isNotEmpty()) {
                params["experiment_name"] = it
            }
        }
        appEngine.getStringRemoteConfig("variant_name")?.let {
            if (it.isNotEmpty()) {
                params["variant_name"] = it
            }
        }

        if (params.isNotEmpty()) {
            addSessionParameters(params)
        }
    }

    /**
     * Reads the Facebook app id from the manifest meta-data. Any exception is logged and the
     * method falls back to the value read so far, which is null when the lookup itself failed.
     */
    private fun getFBAppID(): String? {
        var appId: String? = null
        try {
            val context = AppEngine.instance().getApplicationContext()
            val packageName = context.getPackageName()
            val ai = context.getPackageManager()
                .getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val value = ai.metaData
            appId = value.getString("com.facebook.sdk.ApplicationId")
            // checkNotNull throws when the entry is absent, which leads to the logged error path.
            // replace removes every "fb" substring, e.g. "fb123" becomes "123".
            return checkNotNull(appId).replace("fb", "")
        } catch (e: Exception) {
            logger.error("Failed to load meta-data: " + e.message)
        }
        return appId
    }
}
