/*
 * Routes analytics calls from the app engine to a set of trackers, each wrapped in a
 * ControlledTracker and keyed by TrackerId. The constructor registers activity lifecycle callbacks
 * and builds the session stack from one preferences-backed data store. setup then reads the plugin
 * configuration, creates the trackers that privacy permissions allow, and subscribes to
 * advertising, consent and remote-attribute events. Data arrives through act, which branches on
 * the trigger name, or through notifyEvent, which branches on the event type. Both end in helpers
 * that repeat the same call on every tracker in the map, and later privacy changes can add
 * trackers or switch their features on and off.
 */
package com.lormeren.analyticsbroker

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustDeeplink
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.lormeren.analyticsbroker.session.SessionDataStore
import com.lormeren.analyticsbroker.session.SessionManager
import com.lormeren.analyticsbroker.session.SessionTimeKeeper
import com.lormeren.analyticsbroker.session.SharedPreferencesSessionDataStore
import com.lormeren.analyticsbroker.trackers.PerformanceTracker
import com.lormeren.analyticsbroker.trackers.TrackerFactory
import com.lormeren.analyticsbroker.trackers.decorator.ControlledTracker
import com.lormeren.analyticsbroker.utils.ManagerEventCount
import com.lormeren.analyticsbroker.utils.SharedPreferenceHandler
import com.lormeren.analyticsbroker.utils.ValidationTypeEventSmartAds
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.configuration.AppConfiguration
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.plugins.IPlugin
import com.lormeren.appengine.plugins.PluginConfiguration
import com.lormeren.appengine.plugins.PluginExecutionResult
import com.lormeren.appengine.plugins.Version
import com.lormeren.appengine.privacymanager.PrivacyManager
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderType
import com.lormeren.appengine.triggers.Trigger
import java.util.ArrayList
import java.util.EnumMap
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

class AnalyticsBrokerPlugin: IPlugin, IEventObserver, Application.ActivityLifecycleCallbacks {
    /**
     * The identifier getter returns a constant, so it already works while the properties are being
     * initialized.
     */
    private val logger = Logger.getLogger(identifier, javaClass.name)
    /**
     * Holds only trackers that passed the permission check and that the factory could create.
     * EnumMap iterates in TrackerId declaration order, so every fan-out helper reaches the
     * trackers in that order.
     */
    private val trackers: MutableMap<TrackerId, ControlledTracker> = EnumMap(TrackerId::class.java)
    /**
     * This keep-alive interval is used when the remote attributes give no KEEP_ALIVE_INTERVAL. The
     * log messages treat it as minutes.
     */
    private val KEEP_ALIVE_DEFAULT_VALUE = 25
    private var sessionManager: SessionManager

    companion object {
        /**
         * Shared by every instance in the process, so only the first plugin constructed subscribes
         * to the privacy adjuster event. Later instances skip that subscription, but each one
         * still registers its own lifecycle callbacks.
         */
        private val isFirstInstance = AtomicBoolean(false);
    }

    /**
     * The lifecycle callbacks are registered before setup runs, so onActivityStarted can fire
     * while the tracker map is still empty. The time keeper and the session manager share one data
     * store, so both read and write the same persisted session data.
     */
    init {
        AppEngine.instance().application.registerActivityLifecycleCallbacks(this)
        val app = AppEngine.instance().applicationContext
        val handler = SharedPreferenceHandler.newInstance(app)
        val dataStore: SessionDataStore = SharedPreferencesSessionDataStore(handler)
        val timeKeeper = SessionTimeKeeper(dataStore)
        sessionManager = SessionManager(dataStore, timeKeeper)
        registerPrivacyAdjusterObserverOnce()
    }

    override val identifier: String
        get() { return "analyticsbroker" }

    override val name: String
        get() { return "AnalyticsBroker" }

    override val version: Version
        get() { return Version("1.15.0-1".replace("-SNAPSHOT", "")) }

    override val buildNumber: String
        get() { return "1150001" }

    /**
     * Ensures that the privacy adjuster observer is added only on the "first" instance.
     */
    private fun registerPrivacyAdjusterObserverOnce() {
        // compareAndSet flips false to true atomically, and only the one caller that wins sees
        // true. The observer is therefore added once, even if two instances are built at the same
        // time.
        if (isFirstInstance.compareAndSet(false, true)) {
            EventDispatcher.getInstance().addObserver("PrivacyEvent_PrivacyCenterAdjuster", this)
        }
    }

    override fun setup(appConfiguration: AppConfiguration) {
        logger.verbose("Initializing AnalyticsBroker 1.15.0-1 (1150001$)")
        // isInitializedBeforeRemoteConfig is always true here, and tryToSetupTracker reads its
        // configuration with the same flag.
        val config = appConfiguration.configForPlugin(identifier, isInitializedBeforeRemoteConfig)
        // Missing or empty attributes end setup here. No trackers are created, no observers are
        // added and the session manager is not configured, so the map stays empty and every
        // fan-out does nothing.
        if (config.attributes == null || config.attributes.isEmpty()) {
            logger.warn("Undefined settings for this plugin")
            return
        }
        // Every TrackerId is tried. Ids that are denied, or that the factory cannot create, are
        // simply left out of the map.
        for (trackerId in TrackerId.entries) {
            tryToSetupTracker(trackerId)
        }
        // The prefix and event-counter flags are set before observeEvents subscribes, so the first
        // observed events already see them. The metrics calls after this come once the trackers
        // exist.
        tryToAdjustPrefix(config)
        tryEventCount(config)
        observeEvents()
        sessionManager.setupFromPluginConfiguration(config)
        trackPrivacyConfigLoadMetrics()
        tryToTrackInitialConsentMetrics()

        // On intranet builds, Facebook SDK debug mode and app-event logging are turned on.
        if (AppEngine.instance().isIntranet) {
            FacebookSdk.setIsDebugEnabled(true)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
        }
    }

    /**
     * These subscriptions feed notifyEvent. The remote-attributes subscription removes itself
     * after its first delivery.
     */
    private fun observeEvents() {
        val eventDispatcher = EventDispatcher.getInstance()
        eventDispatcher.addObserver("AdvertisingEvent_Click", this)
        eventDispatcher.addObserver("AdvertisingEvent_Impression", this)
        eventDispatcher.addObserver("AdvertisingEvent_ImpressionMiss", this)
        eventDispatcher.addObserver("AdvertisingEvent_RequestTimeout", this)
        eventDispatcher.addObserver("AdvertisingEvent_RewardedVideoStart", this)
        eventDispatcher.addObserver("AdvertisingEvent_RewardedVideoEnd", this)
        eventDispatcher.addObserver("AdvertisingEvent_RewardedVideoQuit", this)
        eventDispatcher.addObserver("AdvertisingEvent_RewardedVideoClick", this)
        eventDispatcher.addObserver("AppEngineEvent_RemoteAttributesAvailable", this)
        eventDispatcher.addObserver("PrivacyEvent_ConsentChanged", this)
        eventDispatcher.addObserver("AdvertisingEvent_AdRevenue", this)
    }

    /**
     * The branches are tested in order, and any trigger name that matches none of them falls
     * through to the generic path at the end. perform_trace_start, perform_trace_stop and
     * set_user_properties are compared case-sensitively, while the other named triggers ignore
     * case.
     */
    override fun act(trigger: Trigger, data: Map<String, Any?>?): PluginExecutionResult {
        // The deferred deeplinks are not returned. They are gathered into a map keyed by each
        // tracker's lowercased name and posted as a response event.
        return if (trigger.name.equals("AnalyticsBroker_CheckDeferredDeeplink", ignoreCase = true)) {
            val result = HashMap<String, Any?>()
            for ((_, value) in trackers) {
                result[value.name.lowercase()] = value.deferredDeeplink
            }
            logger.verbose("Sending CheckDeferredDeeplinkResponse: %s", result)
            EventDispatcher.getInstance().postEvent( "AnalyticsBrokerEvent_CheckDeferredDeeplinkResponse", this, result)
            PluginExecutionResult.ExecutionFinished
        } else if(trigger.name == "perform_trace_start"){
            // The trace parameters are read from the entry keyed by this plugin's identifier.
            val params = data?.get(identifier) as Map<String, Any>?
            PerformanceTracker.start(params)
            PluginExecutionResult.ExecutionFinished
        } else if(trigger.name == "perform_trace_stop"){
            val params = data?.get(identifier) as Map<String, Any>?
            PerformanceTracker.stop(params)
            PluginExecutionResult.ExecutionFinished
        } else if(trigger.name == "set_user_properties"){
            // An event_type of "remove" removes session keys, and "reset" resets the session. Any
            // other value, or no event_type at all, adds the map as session parameters, and the
            // map is passed on with event_type still in it.
            if (data != null) {
                val params = data.get(identifier) as Map<String, Any>
                if(params.containsKey("event_type")){
                    val eventType = params["event_type"] as String?
                    if(eventType == "remove"){
                        trackRemoveKeySession(params)
                    }else if (eventType == "reset"){
                        trackSessionReset()
                    }else{
                        trackSessionParameters(params)
                    }
                }else{
                    trackSessionParameters(params)
                }
            }
            PluginExecutionResult.ExecutionFinished
        }
        else if(trigger.name.equals("PrivacyEvent_PrivacyCenterAdjuster", ignoreCase = true)){
            // Two shapes are accepted: the values nested under the plugin identifier, or the
            // values directly at the top level of data; without data every value is its default.
            val params = if (data != null && data.containsKey(identifier)) {
                data.get(identifier) as Map<String,Any?>
            } else {
                data as Map<String,Any?>? ?: emptyMap()
            }

            // Missing keys default to eea "0", ad_personalization "1", ad_user_data "1" and npa
            // "0". For example, {"eea":"1"} gives ("1","1","1","0"). A key that is present with a
            // null value becomes the string "null" through toString.
            var eea = params?.let { if(params.containsKey("eea")) params.get("eea") else "0" }
            var adPersonalization = params?.let {if(params.containsKey("ad_personalization")) params.get("ad_personalization") else "1"}
            var adUserData = params?.let {if(params.containsKey("ad_user_data"))  params.get("ad_user_data") else "1"}
            var npa = params?.let {  if(params.containsKey("npa")) params.get("npa") else "0" }

            setAnalyticsPrivacy(eea.toString(),adPersonalization.toString(),adUserData.toString(),npa.toString())
            PluginExecutionResult.ExecutionFinished
        }
        else if (trigger.name.equals("send_revenue_subscription", ignoreCase = true)) {
            // send_revenue_subscription takes the same tracker path as iap_success,
            // trackRevenueIap, with the trigger name as the event name.
            val parameterList = data?.get(identifier) as Map<String, Any>? ?: HashMap()
            val eventName = trigger.name
            trackRevenueIap(eventName, parameterList)
            PluginExecutionResult.ExecutionFinished
        }
        else if (trigger.name.equals("iap_success", ignoreCase = true)) {
            val parameterList = data?.get(identifier) as Map<String, Any>? ?: HashMap()
            val eventName = trigger.name
            trackRevenueIap(eventName, parameterList)
            PluginExecutionResult.ExecutionFinished
        }
        else if (trigger.name.equals("session_break", ignoreCase = true)) {
            val eventName = trigger.name
            // The session triggers pass the whole data map, not the part nested under the
            // identifier.
            sendSessionBreak(eventName, data)
            PluginExecutionResult.ExecutionFinished
        }
        else if (trigger.name.equals("session_start", ignoreCase = true)) {
            val eventName = trigger.name
            sendSessionStart(eventName, data)
            PluginExecutionResult.ExecutionFinished
        }
        else {
            // session_number has no return here. After its data is added as session parameters, it
            // continues into the generic path below and is also tracked as an event.
            if (trigger.name.equals("session_number", ignoreCase = true) && data != null) {
                trackSessionParameters(data)
            }
            // The generic path handles three shapes: the identifier key with a null value, the
            // identifier key with a map, and no identifier key at all.
            if (data != null && data.containsKey(identifier)) {
                val params = data.get(identifier) as MutableMap<String, Any?>?
                if (params == null) {
                    val parameterList = HashMap<String, Any?>()
                    // With event counting on, the current count for the trigger is attached as
                    // event_counter. With counting off, the counter for the trigger is incremented
                    // instead.
                    if (ManagerEventCount.getEventCount() == true){
                        parameterList["event_counter"] =  ManagerEventCount.getValueEventCountName(trigger.name)
                    }else{
                        ManagerEventCount.incrementEventCounterForTrigger(trigger.name.trim())
                    }
                    trackDefaultEvent(trigger.name, parameterList)
                    return PluginExecutionResult.ExecutionFinished
                }

                // params is the caller's nested map and is changed in place. event_counter may be
                // added, and analytics_event_name and event_type are removed.
                if ( ManagerEventCount.getEventCount() == true){
                    params["event_counter"] = ManagerEventCount.getValueEventCountName(trigger.name.trim())
                }
                else{
                    ManagerEventCount.incrementEventCounterForTrigger(trigger.name.trim())
                }

                // analytics_event_name replaces the trigger name and is removed so it is not sent
                // as a parameter. For example, trigger "level_up" with
                // {"analytics_event_name":"lvl"} is tracked as "lvl".
                var eventName: String? = trigger.name
                if (params.contains("analytics_event_name")) {
                    eventName = params.remove("analytics_event_name") as String
                }
                // event_type picks the tracker method, and subscription uses trackRevenueEvent
                // just as revenue does. For revenue and subscription the key is removed after the
                // call, so trackers still see it. For the other types it is removed before the
                // call.
                when (params["event_type"] as String?) {
                    "revenue" -> {
                        trackRevenueEvent(eventName!!, params)
                        params.remove("event_type")
                    }

                    "resource" -> {
                        params.remove("event_type")
                        trackResourceEvent(eventName!!, params)
                    }

                    "device_token_received" -> {
                        params.remove("event_type")
                        trackDeviceTokenReceived(eventName!!, params)
                    }

                    "subscription" -> {
                        trackRevenueEvent(eventName!!, params)
                        params.remove("event_type")
                    }

                    else -> {
                        params.remove("event_type")
                        trackDefaultEvent(eventName!!, params)
                    }
                }
                logger.verbose(
                    "Act method call for plugin " + identifier
                                + " with trigger name: " + trigger.name
                )
                PluginExecutionResult.ExecutionFinished
            } else {
                // Without an identifier key, the rest of data is ignored, and the event carries
                // only event_counter, or nothing when counting is off.
                val parameterList = HashMap<String, Any?>()
                if (ManagerEventCount.getEventCount() == true){
                    parameterList["event_counter"] = ManagerEventCount.getValueEventCountName(trigger.name.trim())
                }else{
                    ManagerEventCount.incrementEventCounterForTrigger(trigger.name.trim())
                }
                trackDefaultEvent(trigger.name, parameterList)
                PluginExecutionResult.ExecutionFinished
            }
        }
    }

    /**
     * The instance from AnalyticsBrokerPlugin registered in AppEngine
     *
     * @return AnalyticsBrokerPlugin: instance from AnalyticsBrokerPlugin
     */
    fun sharedInstance(): AnalyticsBrokerPlugin {
        // The result is whatever AppEngine holds under this identifier, which need not be the
        // object this is called on.
        return AppEngine.instance().getPluginWithIdentifier(identifier) as AnalyticsBrokerPlugin
    }

    /**
     * Every argument is turned into a string with toString, so a null argument is stored as
     * "null".
     */
    fun sendRevenueSubscription (
        price : String? = "",
        currency: String? = "",
        sku: String? = "",
        order_id: String? = "",
        signature: String? = "",
        purchase_token: String? = "",
        transaction_date: String? = "",
        sales_region: String? = "",
        eventName: String? = ""
    ) {
        logger.verbose( "send_revenue_subscription " )
        logger.verbose( " send_revenue_subscription : Price =>  %s , Currency => %s , Sku => %s,OrderId => %s,Signature => %s, PurchaseToken => %s, TransactionDate => %s ,SalesRegion => %s ,eventName => %s ,",
            price,
            currency,
            sku,
            order_id,
            signature,
            purchase_token,
            transaction_date,
            sales_region,
            eventName)

        // Every character that is not a digit is dropped before parsing, so "4.99" becomes 499. A
        // null price, or one without digits, gives null and is stored as "null".
        val neWPrice = price?.replace("[^0-9]".toRegex(), "")?.toLongOrNull()

        val params = HashMap<String, String>()
        params["price"]= neWPrice.toString()
        params["currency"]= currency.toString()
        params["sku"]= sku.toString()
        params["transaction_id"]= order_id.toString()
        params["signature"]= signature.toString()
        params["purchase_token"]= purchase_token.toString()
        params["transaction_date"]= transaction_date.toString()
        params["sales_region"]= sales_region.toString()
        logger.verbose(" Result hashMap params %s",params)
        trackSubscription(eventName.toString(), params)
    }

    /**
     * Unlike the subscription path, the price is passed as given without dropping characters.
     * orderId is stored under transaction_id.
     */
    fun sendRevenueIap (
        price : String? = "",
        currency: String? = "",
        orderId: String? = "",
        eventName: String? = "") {
        val params = HashMap<String, String>()
        params["price"]= price.toString()
        params["currency"]= currency.toString()
        params["transaction_id"]= orderId.toString()
        logger.verbose(" send_revenue_iap :  %s ",params )
        trackRevenueIap(eventName.toString(), params)
    }

    /**
     * The intent URI is handed to Adjust for deeplink processing. An intent without data sends
     * nothing.
     */
    fun sendDeepLink(intent: Intent, applicationContext: Context){
        logger.verbose( "Sending deeplink do Adjust: " + intent.data)
        if (intent.data != null) {
            AdjustDeeplink(intent.data).let { Adjust.processDeeplink(it, applicationContext)}
        }
    }

    /**
     * This and the helpers below repeat one call on every tracker in map order. With an empty map
     * they do nothing.
     */
    private fun trackDefaultEvent(eventName: String, dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.trackDefaultEvent(eventName, dataMap)
        }
    }

    private fun trackResourceEvent(eventName: String,
                                   dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.trackResourceEvent(eventName, dataMap)
        }
    }

    private fun trackRevenueEvent(eventName: String,
                                  dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.trackRevenueEvent(eventName, dataMap)
        }
    }

    private fun trackDeviceTokenReceived(eventName: String,
                                         dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.trackDeviceTokenReceived(eventName, dataMap)
        }
    }

    /**
     * Runs only when the privacy flow controller holds initial consent metrics.
     */
    private fun tryToTrackInitialConsentMetrics() {
        if (AppEngine.instance().privacyFlowController.initialConsentMetrics == null) {
            logger.verbose("Initial consent has not been shown. Initial Consent event will not be sent.")
            return
        }
        for (tracker in trackers.values) {
            tracker.trackInitialConsentLoadMetrics()
         }
    }

    private fun trackPrivacyConfigLoadMetrics() {
        for (tracker in trackers.values) {
            tracker.trackPrivacyConfigLoadMetrics()
        }
    }
    private fun setAnalyticsPrivacy(eea: String, adPersonalization: String, adUserData: String, npa: String) {
        for (tracker in trackers.values) {
            tracker.setAnalyticsPrivacy(eea, adPersonalization, adUserData, npa)
        }
    }

    /**
     * The cast hands trackers the caller's own map object, not a copy.
     */
    private fun trackSessionParameters(dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.addSessionParameters(dataMap as MutableMap<String, Any?>)
        }
    }

    private fun trackAdRevenue(dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.trackAdRevenue(dataMap)
        }
    }

    private fun trackSubscription(eventName: String,
                                  dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.trackRevenueSubscription(eventName, dataMap as MutableMap<String, Any?>)
        }
    }

    private fun trackRevenueIap(eventName: String,
                                dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.trackRevenueIap(eventName, dataMap as MutableMap<String, Any?>)
        }
    }

    private fun trackRemoveKeySession(dataMap: Map<String, Any?>) {
        for (tracker in trackers.values) {
            tracker.removeSessionParameters(dataMap as MutableMap<String, Any?>)
        }
    }

    private fun trackSessionReset() {
        for (tracker in trackers.values) {
            tracker.trackSessionReset()
        }
    }
    /**
     * The first when handles the event types that return early. Every other observed type is
     * mapped to an event name below and tracked as a default event.
     */
    override fun notifyEvent(event: Event) {
        when (event.type) {
            "PrivacyEvent_ConsentChanged" -> {
                updatePrivacySettings()
                return
            }
            "PrivacyEvent_PrivacyCenterAdjuster" ->{
                // These are the same defaults act uses for the privacy adjuster: eea "0",
                // ad_personalization "1", ad_user_data "1" and npa "0".
                var eea = if(event.attributes.containsKey("eea")) event.attributes.get("eea") else "0"
                var adPersonalization = if(event.attributes.containsKey("ad_personalization")) event.attributes.get("ad_personalization") else "1"
                var adUserData = if(event.attributes.containsKey("ad_user_data")) event.attributes.get("ad_user_data") else "1"
                var npa = if(event.attributes.containsKey("npa")) event.attributes.get("npa") else "0"

                setAnalyticsPrivacy(eea.toString(),adPersonalization.toString(),adUserData.toString(),npa.toString())
                return
            }
            "AppEngineEvent_RemoteAttributesAvailable" -> {
                // Removing the observer here means keep-alive is applied only on the first
                // delivery of remote attributes.
                EventDispatcher.getInstance()
                    .removeObserver("AppEngineEvent_RemoteAttributesAvailable", this)
                tryToEnableKeepAliveOnTrackers()
                return
            }
            "AdvertisingEvent_AdRevenue" ->{
                logger.verbose("Execute tracker AdRevenue")
                trackAdRevenue(event.attributes)
                return
           }
        }
        // An impression name adds the ad format, for example "ads_impression_interstitial". A type
        // that is not listed yields an empty name.
        val eventName = when (event.type) {
            "AdvertisingEvent_Click" -> "ads_impression_click"
            "AdvertisingEvent_Impression" -> "ads_impression_" + getAdFormatEventName(event)
            "AdvertisingEvent_ImpressionMiss" -> "ads_impression_miss"
            "AdvertisingEvent_RequestTimeout" -> "ads_request_timeout"
            "AdvertisingEvent_RewardedVideoClick" -> "ads_rewarded_video_click"
            "AdvertisingEvent_RewardedVideoEnd" -> "ads_rewarded_video_end"
            "AdvertisingEvent_RewardedVideoQuit" -> "ads_rewarded_video_quit"
            "AdvertisingEvent_RewardedVideoStart" -> "ads_rewarded_video_start"
            else -> ""
        }

        logger.debug("Tracking default event with eventName: $eventName")
        // With counting on, the attributes are copied into a string map that starts with
        // event_counter and keeps insertion order, and null values are replaced by "bi_null". For
        // example, {"network":null} becomes {"event_counter":…, "network":"bi_null"}. With
        // counting off, the original attributes go to the trackers unchanged.
        if (ManagerEventCount.getEventCount() == true){
            val eventCount = ManagerEventCount.getValueEventCountName(eventName.trim())
            val params = LinkedHashMap<String,String>()
            params["event_counter"] =  eventCount.toString()
            for((k,v) in event.attributes){
                if (v == null){
                    params[k] = "bi_null"
                }else{
                    params[k] = v.toString()
                }
            }
            trackDefaultEvent(eventName,params)
            return
        }
        else{
            ManagerEventCount.incrementEventCounterForTrigger(eventName.trim())
            trackDefaultEvent(eventName, event.attributes)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    /**
     * This runs on every activity start, so an intent that carries data is sent to Adjust again
     * each time that activity starts.
     */
    override fun onActivityStarted(activity: Activity) {
        val appLinkIntent = activity.intent
        if (appLinkIntent.data != null) {
            AdjustDeeplink(appLinkIntent.data).let {
                Adjust.processDeeplink(it, AppEngine.instance().applicationContext)
            }
        }
    }
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * The session break is recorded before the trackers are told the app went to the background.
     */
    override fun applicationDidEnterBackground(activity: Activity) {
        logger.verbose("Application did enter background for $identifier")
        sessionManager.sessionBreak()
        for (controlledTracker in trackers.values) {
            controlledTracker.onApplicationDidEnterBackground()
        }
    }

    /**
     * The trackers are told first, and only then does the session manager check whether a new
     * session has begun. This is the reverse of the background order.
     */
    override fun applicationDidBecomeActive(activity: Activity) {
        logger.verbose("Application did become active for $identifier")
        for (controlledTracker in trackers.values) {
            controlledTracker.onApplicationDidBecomeActive()
        }
        sessionManager.verifyNewSessionStart()
    }

    /**
     * "native_ad" is shortened to "native", any other value is used through toString, and a
     * missing key gives "UNKNOWN_FORMAT".
     */
    private fun getAdFormatEventName(event: Event): String {
        return if (event.attributes.containsKey("ad_format")) {
            if (event.attributes["ad_format"] == "native_ad") "native"
            else event.attributes["ad_format"].toString()
        } else "UNKNOWN_FORMAT"
    }

    /**
     * A null remote value means the default of 25 for every tracker, and -1 means no call at all.
     * A value of -1 does not disable keep-alive that a tracker already has. Any other value is
     * applied as given.
     */
    private fun tryToEnableKeepAliveOnTrackers() {
        val keepAlive = getKeepAliveFromRemoteAttributes()
        if (keepAlive == null) {
            logger.debug("Keep Alive is not set on Remote Attributes, will use default interval of $KEEP_ALIVE_DEFAULT_VALUE minutes")
            for (tracker in trackers.values) {
                tracker.enableKeepAlive(KEEP_ALIVE_DEFAULT_VALUE)
            }
        } else if (keepAlive == -1) {
            logger.debug("Keep Alive is disabled on Remote Attributes and will not be sent to any tracker")
        } else {
            logger.debug("Keep Alive is set to $keepAlive minutes according to Remote Attributes")
            for (tracker in trackers.values) {
                tracker.enableKeepAlive(keepAlive)
            }
        }
    }

    /**
     * A tracker that is missing is set up again, so a permission granted later creates it. ON
     * enables custom events and keep-alive. SAFE disables custom events but keeps keep-alive.
     * Anything else disables both. Trackers are never removed from the map, only disabled.
     */
    private fun updatePrivacySettings() {
        logger.verbose("Updating privacy settings...")
        for (trackerId in TrackerId.entries) {
            logger.verbose("Updating Privacy $trackerId: " + PrivacyManager.getPermission(
                ProviderType.ANALYTICS, trackerId.privacyName)
            )
            if (!trackers.containsKey(trackerId)) {
                tryToSetupTracker(trackerId)
                continue
            }
            val tracker = trackers[trackerId]!!
            when (PrivacyManager.getPermission(ProviderType.ANALYTICS, trackerId.privacyName)
            ) {
                Permission.ON -> {
                    tracker.enableCustomEvent()
                    tryToEnableKeepAlive(tracker)
                }
                Permission.SAFE -> {
                    tracker.disableCustomEvent()
                    tryToEnableKeepAlive(tracker)
                }
                else -> {
                    tracker.disableCustomEvent()
                    tracker.disableKeepAlive()
                }
            }
        }
    }

    private fun tryToSetupTracker(trackerId: TrackerId) {
        // The configuration is read again from AppEngine here, rather than taken from the value
        // setup received.
        val pluginConfiguration = AppEngine.instance().appConfiguration.configForPlugin(identifier, isInitializedBeforeRemoteConfig)
        val permission = PrivacyManager.getPermission(ProviderType.ANALYTICS, trackerId.privacyName)
        logger.verbose("Setting up '${trackerId.privacyName}' with privacy mode: " + permission)
        // Only ON or SAFE lets the tracker be created, and any other permission leaves the map
        // unchanged.
        if (permission != Permission.ON && permission != Permission.SAFE) {
            logger.warn("${trackerId.toString()} will NOT initialize due its permission (OFF)")
            return
        }
        // The factory may return null, and then nothing is stored.
        val tracker = TrackerFactory.tryToCreate(trackerId, pluginConfiguration)
        if (tracker != null) {
            val controlledTracker = ControlledTracker(tracker)
            tryToEnableKeepAlive(controlledTracker)

            // A SAFE tracker has custom events disabled before it enters the map, so no fan-out
            // reaches it with them enabled.
            if (permission == Permission.SAFE)
                controlledTracker.disableCustomEvent()
            trackers[trackerId] = controlledTracker
        }
    }

    /**
     * Converts the remote value into the value given to trackers. For example, null gives 25, -1
     * gives null (no keep-alive), and 10 gives 10.
     */
    private fun toTrackerKeepAliveValue(remoteAttributesKeepAlive: Int?): Int? {
        return if (remoteAttributesKeepAlive == null) {
            KEEP_ALIVE_DEFAULT_VALUE
        } else if (remoteAttributesKeepAlive == -1) {
            null
        } else {
            remoteAttributesKeepAlive
        }
    }

    private fun tryToEnableKeepAlive(tracker: ControlledTracker) {
        val keepAlive = toTrackerKeepAliveValue(getKeepAliveFromRemoteAttributes())
        if (keepAlive != null) {
            tracker.enableKeepAlive(keepAlive)
        }
    }

    private fun getKeepAliveFromRemoteAttributes(): Int? {
        // Both callers treat a null result as an unset interval.
        return AppEngine.instance().getRemoteAttributes().getIntValue("KEEP_ALIVE_INTERVAL")
    }

    /**
     * A missing adjust_prefix defaults the flag to true. A present value goes through
     * parseBoolean, so only "true" in any letter case enables it, and null or any other text
     * disables it.
     */
    private fun tryToAdjustPrefix(pluginConfiguration: PluginConfiguration) {
        if (!pluginConfiguration.attributes.containsKey("adjust_prefix")) {
            logger.debug("Adjust Prefix not register in config")
            ValidationTypeEventSmartAds.setAdjustPrefixEnabled(true)
            logger.debug("Adjust Prefix value default : true  ")
            return
        }
        else if (pluginConfiguration.attributes.containsKey("adjust_prefix")) {
            val adjutsPrefixAttribute = pluginConfiguration.attributes["adjust_prefix"] as String?
            val adjustPrefix = java.lang.Boolean.parseBoolean(adjutsPrefixAttribute)
            logger.debug("Adjust Prefix value: " + pluginConfiguration.attributes["adjust_prefix"].toString())
            ValidationTypeEventSmartAds.setAdjustPrefixEnabled(adjustPrefix)
            return
        }
            ValidationTypeEventSmartAds.setAdjustPrefixEnabled(true)
            logger.debug("Adjust Prefix value default : true  ")
    }

    /**
     * event_counter follows the same rule as adjust_prefix. Missing means true, and otherwise only
     * "true" in any letter case enables counting.
     */
    private fun tryEventCount(pluginConfiguration: PluginConfiguration){
        if (!pluginConfiguration.attributes.containsKey("event_counter")) {
            logger.debug("Event Count not register in config")
            ManagerEventCount.setEventCount(true)
            logger.debug("Event Count value default : true  ")
            return
        }
        val eventCountAttribute = pluginConfiguration.attributes["event_counter"] as String?
        val eventCount = java.lang.Boolean.parseBoolean(eventCountAttribute)
        logger.debug("Event Count value: " + pluginConfiguration.attributes["event_counter"].toString())
        ManagerEventCount.setEventCount(eventCount)
    }

    /**
     * With null data, no tracker receives a session start.
     */
    private fun sendSessionStart(trigger: String, data: Map<String, Any?>?) {
        logger.debug("Tracking default event with eventName: session_start")
        logger.verbose("Default Event - attributes: %s", data)
        for (tracker in trackers.values) {
            if (data != null) {
                tracker.trackSessionStart(trigger, data as MutableMap<String, Any?>)
            }
        }
    }

    /**
     * With a null map, no tracker receives a session break.
     */
    private fun sendSessionBreak(trigger: String, dataMap: Map<String, Any?>?) {
        logger.debug("Tracking default event with eventName: session_break")

        for (tracker in trackers.values) {
            if (dataMap != null) {
                tracker.trackSessionBreak(trigger, dataMap as MutableMap<String, Any?>)
            }
        }
    }

    /**
     * The subscription trigger has no branch of its own in act and takes the generic path.
     * send_revenue_subscription and iap_success are handled in act but are not listed here.
     */
    override fun getDefaultTriggers(): ArrayList<Trigger> {
        val triggers = ArrayList<Trigger>(0)
        triggers.add(
            Trigger(
            "AnalyticsBroker_CheckDeferredDeeplink"
            )
        )
        triggers.add(
            Trigger(
                "set_user_properties"
            )
        )
        triggers.add(
            Trigger(
                "session_start"
            )
        )
        triggers.add(
            Trigger(
                "session_break"
            )
        )
        triggers.add(
            Trigger(
                "session_number"
            )
        )

        triggers.add(
            Trigger(
                "subscription"
            )
        )
        triggers.add(
            Trigger(
                "perform_trace_start"
            )
        )
        triggers.add(
            Trigger(
                "perform_trace_stop"
            )
        )

        return triggers
    }

    /**
     * Always true. setup and tryToSetupTracker pass this flag when they read the plugin
     * configuration.
     */
    override val isInitializedBeforeRemoteConfig: Boolean
        get() =  true

    override fun getInitializationPriority(): Int {
        return 1000
    }

}
