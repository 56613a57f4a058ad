/*
 * Runs a single shared manager that builds and coordinates four ad-format controllers: standard,
 * interstitial, rewarded and native. setDataController first records which formats are switched on
 * in an EnumMap. initialize then loads the ad configuration, starts the ad networks and builds
 * only the enabled controllers before notifying the listener. Public methods forward show, hide,
 * pause and resume calls to whichever controllers exist, and a null controller makes a call a
 * no-op or a false result. Controllers report back through AdTypeControllerListener, and the
 * manager pauses or resumes the other formats around full-screen presentations and sends
 * presentation events.
 */
package com.lormeren.smartads.adtype

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialAdController
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController
import com.lormeren.smartads.adtype.nativead.controller.NativeAdsController
import com.lormeren.smartads.adtype.standard.BannerPositionHandler
import com.lormeren.smartads.adtype.standard.controller.StandardController
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.configrepository.ConfigRepository
import com.lormeren.smartads.entity.AdModel
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.ControllerModel
import com.lormeren.smartads.entity.GlobalAttributesModel
import com.lormeren.smartads.entity.SmartAdsControllerModel
import com.lormeren.smartads.networkAd.NetworkAdProviderManager
import com.google.gson.Gson
import java.util.EnumMap

@Suppress("UNUSED_PARAMETER")
class AdTypeManager: AdTypeControllerListener {

    /**
     * Becomes true once setDataController enables at least one format from an explicit list.
     * destroy uses it to choose between clearing the singleton and tearing down only the enabled
     * controllers.
     */
    private var isControllerDynamic = false
    private val logger = Logger.getLogger("SmartAds", this::class.java.name)
    /**
     * Companion fields are shared across the process. create returns the existing instance on
     * later calls, so attributesMap and the Amazon id are read only on the first call while
     * instance is null. For example, an absent "AdaptiveBanners" key gives false, replacing the
     * true default, while "true" gives true.
     */
    companion object {
        var amazonAppId = ""
        var testModel = false
        var adaptiveBanners = true
        var instance: AdTypeManager? = null
        fun create(attributesMap: Map<String, String>): AdTypeManager {
            if (instance == null) {
                instance = AdTypeManager()
                amazonAppId = ApplicationInfo.getInstance().amazonApplicationId
                adaptiveBanners = attributesMap["AdaptiveBanners"]?.toBoolean() ?: false
            }
            return instance!!
        }
    }

    var standardController: StandardController? = null
    var interstitialAdController: InterstitialAdController? = null
    var rewardedController: RewardedController? = null
    var nativeAdsController: NativeAdsController? = null

    private val bannerPositionHandler = BannerPositionHandler()

    /**
     * Holds the enabled flag for each format. It stays empty until setDataController runs, and
     * every lookup compares with == true, so a missing key counts as disabled.
     */
    private val controllerStatus = EnumMap<ControllerModel, Boolean>(ControllerModel::class.java)

    var listener: AdTypeManagerListener? = null

    var globalAttributesModel: GlobalAttributesModel? = null

    /**
     * Writes all four keys, so after any call every format has an entry and the containsKey check
     * in setControllerStatus passes for each of them.
     */
    private fun populateControllerInitializationStatus(isInit: Boolean) {
        controllerStatus[ControllerModel.INTERSTITIAL] = isInit
        controllerStatus[ControllerModel.STANDARD] = isInit
        controllerStatus[ControllerModel.REWARDED] = isInit
        controllerStatus[ControllerModel.NATIVE_AD] = isInit
    }

    /**
     * Enables one format and marks the configuration as dynamic. A model with no entry in the map
     * is ignored.
     */
    private fun setControllerStatus(controllerModel: ControllerModel) {
        if (controllerStatus.containsKey(controllerModel)) {
            controllerStatus[controllerModel] = true
            if (!isControllerDynamic) isControllerDynamic = true
        }
    }

    /**
     * The work happens in nested callbacks: config retrieval, then ad-network start-up, then
     * controller creation and listener notification. Controllers therefore stay null until
     * onManagerInitialized fires. Only flagged formats are built, so setDataController must run
     * before the network callback does, or no controllers are created.
     */
    fun initialize(forceLocalConfig: Boolean) {
        val context = AppEngine.instance().activity.applicationContext
        ConfigRepository(forceLocalConfig, context).retrieveAdDataConfiguration { config ->
            NetworkAdProviderManager.initializeAdNetworks(config.groupedNetworkTags) {
                globalAttributesModel = GlobalAttributesModel(config.configVersion)
                instantiateControllers(config)
                this@AdTypeManager.listener?.onManagerInitialized()
            }
        }
    }

    /**
     * An empty map enables every format and leaves isControllerDynamic false. A non-empty map
     * first disables all four formats, then enables each entry named in its smartads list. For
     * example, a list naming only the interstitial format leaves INTERSTITIAL true, the other
     * three false, and isControllerDynamic true.
     */
    fun setDataController(data: Map<String, Any?>) {
        populateControllerInitializationStatus(true)
        isControllerDynamic = false
        if (data.isNotEmpty()) {
            populateControllerInitializationStatus(false)
            // Serialising the map to JSON and parsing it back turns the untyped map into the typed
            // model without manual casting.
            val controllerModel = Gson().fromJson(Gson().toJson(data), SmartAdsControllerModel::class.java)
            controllerModel?.smartads?.forEach { setControllerStatus(ControllerModel.withName(it)) }
        }
    }

    fun setDefaultBannerPosition(position: String?) {
        bannerPositionHandler.setDefaultPosition(position)
    }

    /**
     * Each factory call receives this manager as the controller listener, which routes the
     * full-screen callbacks below back here.
     */
    private fun instantiateControllers(adModel: AdModel) {
        if (controllerStatus[ControllerModel.STANDARD] == true) {
            standardController = AdTypeControllerFactory.fromAdModelPropertiesToStandardController(adModel.standardProperties, this)
        }
        if (controllerStatus[ControllerModel.INTERSTITIAL] == true) {
            interstitialAdController = AdTypeControllerFactory.fromAdModelPropertiesToInterstitialController(adModel.interstitialProperties, this)
        }
        if (controllerStatus[ControllerModel.REWARDED] == true) {
            rewardedController = AdTypeControllerFactory.fromAdModelPropertiesToRewardedController(adModel.rewardedProperties, this)
        }
        if (controllerStatus[ControllerModel.NATIVE_AD] == true) {
            nativeAdsController = AdTypeControllerFactory.fromAdModelPropertiesToNativeAdController(adModel.nativeAdProperties, this)
        }
    }

    /**
     * Returns true when no controller instance exists. A single live controller makes it false.
     */
    fun isAllAdTypesDestroyed(): Boolean {
        return standardController == null && interstitialAdController == null &&
                rewardedController == null && nativeAdsController == null
    }

    fun destroy() {
        logger.debug("Destroying AdTypeManager - Stopping ads exhibition")

        // Without an explicit format list, the manager also drops the singleton, the listener and
        // the global attributes, so the next create builds a fresh instance. It then destroys
        // every controller.
        if (!isControllerDynamic) {
            instance = null
            listener = null
            globalAttributesModel = null
            destroyNotDynamic()
            return
        }
        // With an explicit list, only controllers whose flag is true are destroyed. instance,
        // listener and controllerStatus stay as they were.
        if (controllerStatus[ControllerModel.STANDARD] == true) {
            standardController?.destroy()
            standardController = null
        }
        if (controllerStatus[ControllerModel.INTERSTITIAL] == true) {
            interstitialAdController?.destroy()
            interstitialAdController = null
        }
        if (controllerStatus[ControllerModel.REWARDED] == true) {
            rewardedController?.destroy()
            rewardedController = null
        }
        if (controllerStatus[ControllerModel.NATIVE_AD] == true) {
            nativeAdsController?.destroy()
            nativeAdsController = null
        }
    }

    /**
     * Destroys each controller regardless of flags. Safe calls skip any reference that is already
     * null.
     */
    private fun destroyNotDynamic() {
        standardController?.destroy()
        standardController = null
        interstitialAdController?.destroy()
        interstitialAdController = null
        rewardedController?.destroy()
        rewardedController = null
        nativeAdsController?.destroy()
        nativeAdsController = null
    }

    fun resume() {
        logger.debug("Resuming controllers")
        standardController?.resume()
        interstitialAdController?.resume()
        rewardedController?.resume()
        nativeAdsController?.resume()
    }

    fun pause() {
        logger.debug("Pausing controllers")
        standardController?.pause()
        interstitialAdController?.pause()
        rewardedController?.pause()
        nativeAdsController?.pause()
    }

    ////
    // Standard
    ////
    fun enableStandard(triggerName: String, placement: String, bannerPosition: String?) {
        bannerPositionHandler.update(bannerPosition)
        // Trigger and placement names are set on the controller before enable is called. With no
        // standard controller, these calls are no-ops, although the position handler is still
        // updated.
        standardController?.triggerName = triggerName
        standardController?.placementName = placement

        standardController?.enable()
    }

    fun disableStandard() {
        standardController?.disable()
    }

    /**
     * Returns a new empty list when the standard format has not been instantiated.
     */
    fun getStandardPlacements(): List<String> = standardController?.placements ?: mutableListOf()

    ////
    // Interstitial
    ////
    fun tryToShowInterstitial(placement: String, triggerName: String): Boolean {
        // Returns the result of tryToShow, or false when no interstitial controller exists.
        interstitialAdController?.let {
            it.triggerName = triggerName
            return it.tryToShow(placement)
        }

        return false
    }

    fun getInterstitialPlacements(): List<String> = interstitialAdController?.placements ?: mutableListOf()

    ////
    // Rewarded
    ////
    fun tryToShowRewarded(placement: String, triggerName: String, clickSource: String) {
        rewardedController?.let {
            logger.verbose("AdTypeManager | TryingToShow Rewarded: $placement")
            // The trigger name is stored on the controller as well as passed to tryToShow, because
            // the presentation events later read triggerName from the controller.
            it.triggerName = triggerName
            it.tryToShow(placement, clickSource, triggerName)
        }
    }

    fun getNativeAdPlacements(): List<String> = nativeAdsController?.placements ?: mutableListOf()

    ////
    // native
    ////
    val isNativeAdReady: Boolean
        get() = nativeAdsController?.isAdReady() ?: false

    fun tryToShowNative(placement: String, triggerName: String, data: Map<String, Any>, placementMap: Map<String, String>) {
        nativeAdsController?.apply {
            this.triggerName = triggerName
            show(placement, triggerName, data, placementMap)
        }
    }

    fun hideNative(triggerName: String) {
        nativeAdsController?.apply {
            this.triggerName = triggerName
            hide(triggerName)
        }
    }

    /**
     * Returns false when no rewarded controller exists. Otherwise the flag decides whether
     * checkNetworkAdReady may reset its loader for an expired ad.
     */
    fun checkRewardedAvailable(resetLoaderIfAdExpired: Boolean): Boolean {
        rewardedController?.let {
            return it.checkNetworkAdReady(resetLoaderIfAdExpired)
        }

        return false
    }

    fun getRewardedPlacements(): List<String> = rewardedController?.placements ?: mutableListOf()

    /**
     * Standard and native controllers are always resumed after a full-screen ad. The other
     * full-screen controller is resumed only when the finishing one is interstitial or rewarded,
     * and the finishing controller itself is not resumed here.
     */
    private fun resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(adTypeController: AdTypeController?, placement: String?, presentationSuccess: Boolean, shouldReward: Boolean?, revenueUsd: String = "0") {
        standardController?.resume()
        nativeAdsController?.resume()

        if (adTypeController is InterstitialAdController) {
            rewardedController?.resume()
        } else if (adTypeController is RewardedController) {
            interstitialAdController?.resume()
        }

        sendOnAdPresentationFinishedEvent(adTypeController, placement, presentationSuccess, shouldReward)
    }

    /**
     * Closing counts as a successful presentation. For rewarded or interstitial ads, the native
     * controller receives showAdView(false), the counterpart of the true call made when
     * presentation starts.
     */
    override fun onFullscreenAdClosed(controller: AdTypeController, placement: String?, shouldReward: Boolean?, revenueUsd: String?) {
        resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(controller, placement, true, shouldReward)

        if (controller is RewardedController || controller is InterstitialAdController) {
            nativeAdsController?.showAdView(false)
        }
    }

    /**
     * A presentation error is reported with presentationSuccess false and shouldReward false.
     */
    override fun onFullscreenAdPresentationError(controller: AdTypeController, placement: String?) {
        resumeFullscreenControllerAndSendOnAdPresentationFinishedEvent(controller, placement, false, false)
    }

    override fun onFullscreenAdPresentationStart(controller: AdTypeController, placement: String?, clickSource: String?) {
        val isRewarded = controller is RewardedController
        // A standard, interstitial or rewarded presentation pauses all three of those controllers,
        // including the one presenting, and leaves the native controller running.
        if (isRewarded || controller is StandardController || controller is InterstitialAdController) {
            standardController?.pause()
            interstitialAdController?.pause()
            rewardedController?.pause()
        }

        if (isRewarded || controller is InterstitialAdController) {
            nativeAdsController?.showAdView(true)
        }

        sendOnAdPresentationEvent(controller, placement, clickSource)
    }

    /**
     * Optional keys are added only when non-null, so the event omits triggerName or shouldReward
     * instead of carrying null. adPlacement and adFormat may still be null.
     */
    private fun sendOnAdPresentationFinishedEvent(adTypeController: AdTypeController?, placement: String?, presentationSuccess: Boolean, shouldReward: Boolean? = null) {
        val adFormat = adTypeController?.adFormat
        val dict = hashMapOf(
                "adPlacement" to placement,
                "adFormat" to adFormat,
                "presentationSuccess" to presentationSuccess).apply {
            adTypeController?.triggerName?.let { this["triggerName"] = it }
            shouldReward?.let { this["shouldReward"] = it }
        }

        sendEvent(this, "SmartAdsEvent_OnAdPresentationFinished", dict)
    }

    private fun sendOnAdPresentationEvent(adTypeController: AdTypeController?, placement: String?, clickSource: String?) {
        val adFormat = adTypeController?.adFormat
        // The match ignores case, so an adFormat equal to the native event value in any letter
        // case is reported as "nativead". Every other format passes through unchanged, and the
        // finished event does no such mapping.
        val eventFormat = when {
            adFormat.equals(AdTypeModel.NATIVE.eventValue, true) -> "nativead"
            else -> adFormat
        }
        val dict = hashMapOf(
                "adPlacement" to placement,
                "adFormat" to eventFormat).apply {
            adTypeController?.triggerName?.let { this["triggerName"] = it }
            // The click source is reported under a snake_case key, unlike the camelCase keys
            // beside it, and only when it is non-null.
            clickSource?.let { this["click_source"] = it }
        }
        sendEvent(this, "SmartAdsEvent_OnAdPresentation", dict)
    }
}
