/*
 * Starts the ad network SDKs that a config map asks for and tracks which have finished starting.
 * initializeAdNetworks stores a one-shot callback, then on the UI thread starts IronSource ad
 * quality, AdMob and AppLovin MAX for matching keys, and Amazon when any config list mentions it.
 * Each completion path marks its network true in a shared status map. For AdMob and AppLovin it
 * also fires the stored callback, which is cleared after its first call, so it runs once, for
 * whichever of them finishes first. isNetworkInitialized and hasAnySdkInitialized read that status
 * map.
 */
package com.lormeren.smartads.networkAd

import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.http.Reachability
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendTriggerToAnalyticsBroker
import com.lormeren.smartads.configrepository.admob.AdmobConfigManager
import com.lormeren.smartads.entity.NetworkConfigModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.NetworkModel.ADMOB
import com.lormeren.smartads.entity.NetworkModel.AMAZON
import com.lormeren.smartads.entity.NetworkModel.APPLOVIN
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.EnumMap

object NetworkAdProviderManager {
    internal val logger: Logger = Logger.getLogger("SmartAds", this::class.java.simpleName)
    private var providerInitializationListener: (() -> Unit)? = null
    /**
     * Every known network starts at false, so lookups see an entry for each. Only
     * setInitializationAsFinished flips one to true.
     */
    private val networksInitializationStatus = EnumMap<NetworkModel, Boolean>(NetworkModel::class.java)
        .apply {
            put(ADMOB, false)
            put(APPLOVIN, false)
            put(AMAZON, false)
        }

    fun initializeAdNetworks(
        tags: EnumMap<NetworkModel, ArrayList<NetworkConfigModel>>,
        onProvidersInitialized: () -> Unit
    ) {
        // Stored before any SDK starts, so a completion callback cannot fire before the listener
        // is set. A second call replaces a listener that has not fired yet.
        providerInitializationListener = onProvidersInitialized
        runOnUIThread {
            val context = AppEngine.instance().activity.applicationContext
            initializeIronSourceAdQuality(context)
            for (network in tags.keys) {
                // Keys are matched by jsonName, so a map holding both ADMOB and APPLOVIN starts
                // both.
                if (network.jsonName == ADMOB.jsonName) initializeAdmob(context)
                if (network.jsonName == APPLOVIN.jsonName) initializeAppLovinMax(context)
            }
            if (tags.values.isNotEmpty()) {
                for (value in tags.values) {
                    val values = value.toString()
                    // Amazon is not matched by key here. Each config list's string form is
                    // searched for Amazon's jsonName, so a match anywhere in any list counts.
                    if (values.contains(AMAZON.jsonName)) {
                        if (AdTypeManager.amazonAppId.isNotEmpty()) {
                            initializeAmazon(context)
                        } else {
                            logger.warn("Amazon won't be initialized due to missing 'AmazonApplicationId' on AndroidManifest.xml")
                        }
                        // Stops at the first list that mentions Amazon, so Amazon is started or
                        // skipped at most once per call.
                        break
                    }
                }
            }
        }
    }

    internal fun setInitializationAsFinished(network: NetworkModel) {
        networksInitializationStatus.apply {
            put(network, true)
        }
    }

    private fun initializeIronSourceAdQuality(context: Context) {
        val adQualityConfig = ISAdQualityConfig.Builder().apply {
            setUserId(AppEngine.instance().appLovinUserId)
            // Test mode and verbose logging are set only on the intranet; otherwise the builder's
            // defaults apply.
            if (Reachability.isIntranet()) {
                setTestMode(true)
                setLogLevel(ISAdQualityLogLevel.VERBOSE)
            }
        }.build()

        IronSourceAdQuality.getInstance()
            .initialize(context, ApplicationInfo.getInstance().ironSourceKey, adQualityConfig)
    }

    private fun initializeAdmob(context: Context) {
        AdmobConfigManager.init()

        // The request configuration is applied before MobileAds.initialize, so the content rating
        // is in place when the SDK starts.
        CoroutineScope(Dispatchers.IO).launch {
            val contentRating = AdmobConfigManager.config.contentRating
            logger.verbose("Before Admob SDK initialization: MaxAdContentRating set to \"$contentRating\"")
            val requestConfiguration = RequestConfiguration.Builder()
                .setMaxAdContentRating(contentRating)
                .build()
            MobileAds.setRequestConfiguration(requestConfiguration)

            sendTriggerToAnalyticsBroker(
                this,
                "perform_trace_start",
                hashMapOf("name" to "admob_sdk_initialization_time")
            )

            // The trace started above is stopped only in this completion callback, which also
            // marks AdMob finished and fires the stored listener.
            MobileAds.initialize(context) {
                sendTriggerToAnalyticsBroker(
                    this,
                    "perform_trace_stop",
                    hashMapOf("name" to "admob_sdk_initialization_time")
                )
                logger.verbose("Admob SDK initialized")
                setInitializationAsFinished(ADMOB)
                onSdkInitialized()
            }
        }
    }

    private fun initializeAppLovinMax(context: Context) {
        val sdkKey = "YOUR_APPLOVIN_SDK_KEY"
        val initConfigBuilder = AppLovinSdkInitializationConfiguration.builder(sdkKey, context)
        val initConfig = initConfigBuilder.setMediationProvider("max").build()

        // The user identifier is set on the shared SDK instance before initialize is called.
        AppLovinSdk.getInstance(context).settings.userIdentifier = AppEngine.instance().appLovinUserId

        sendTriggerToAnalyticsBroker(
            this,
            "perform_trace_start",
            hashMapOf("name" to "applovin_sdk_initialization_time")
        )

        AppLovinSdk.getInstance(context).initialize(initConfig) {
            sendTriggerToAnalyticsBroker(
                this,
                "perform_trace_stop",
                hashMapOf("name" to "applovin_sdk_initialization_time")
            )
            logger.verbose("AppLovin MAX SDK initialized [User ID: ${AppEngine.instance().appLovinUserId}]")
            setInitializationAsFinished(APPLOVIN)
            onSdkInitialized()
        }
        // Verbose logging is set from AppEngine's intranet flag after initialize has been called.
        val useVerboseIsOn = AppEngine.instance().isIntranet
        AppLovinSdk.getInstance(context).settings.setVerboseLogging(useVerboseIsOn)
    }

    private fun initializeAmazon(context: Context) {
        logger.debug("Initializing Amazon")
        AdRegistration.getInstance(AdTypeManager.amazonAppId, context)

        // Amazon is marked finished as soon as AdRegistration.getInstance returns, with no
        // completion callback, and it does not invoke the stored listener.
        setInitializationAsFinished(AMAZON)
        logger.debug("Amazon Initialized [testMode:${AdTypeManager.testModel}] [amazonAppId:${AdTypeManager.amazonAppId}]")
    }

    /**
     * Called from the AdMob and AppLovin completion callbacks. Because the listener is cleared
     * after it runs, later completions do nothing until initializeAdNetworks sets a new one.
     */
    internal fun onSdkInitialized() {
        providerInitializationListener?.invoke()
        providerInitializationListener = null
    }

    fun isNetworkInitialized(network: NetworkModel): Boolean {
        // A network with no entry reports false.
        return networksInitializationStatus[network] ?: false
    }

    fun hasAnySdkInitialized(): Boolean {
        if (networksInitializationStatus.isEmpty()) return false
        // Returns true as soon as any network, Amazon included, is marked finished.
        for ((_, value) in networksInitializationStatus.entries) {
            if (value) return true
        }
        return false
    }
}
