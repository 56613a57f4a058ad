/*
 * Serves native ads per placement: at construction it builds, for each configured placement, a
 * metrics buffer, interceptor lists and a loader, then starts fetching when an AdTypeManager
 * instance exists. Loaded ads are stored on the matching PlacementNetworkAdModel through
 * onAdLoaded, and show picks the placement's own ad or falls back to the "GLOBAL" entry, pauses
 * every loader and hands the ad to the presenter. The presenter's callbacks send analytics events,
 * notify controllerListener, destroy the used ad and reset and refetch loaders so a new ad
 * arrives. The four placement lists passed in are shared state, changed in place by these paths,
 * and readyAd carries the ad chosen by show.
 */
package com.lormeren.smartads.adtype.nativead.controller

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.AdLoaderPlacement
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.nativead.presenter.NativeAdPresenter
import com.lormeren.smartads.adtype.nativead.presenter.NativeAdPresenterListener
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.PlacementLoaderModel
import com.lormeren.smartads.entity.PlacementMetricModel
import com.lormeren.smartads.entity.PlacementModel
import com.lormeren.smartads.entity.PlacementNetworkAdModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.entity.releaseClosedAd
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

/**
 * Every per-placement list is optional; when placementsModel or placementLoaders is null no loader
 * is created, and every lookup below returns false, null or an empty list.
 */
class NativeAdsController(
    controllerListener: AdTypeControllerListener,
    val tags: List<String>,
    val networks: List<String>,
    placements: List<String>,
    displayProbabilities: List<Int>,
    eventsToEnable: Int,
    cooldownInSec: Int,
    val retryIntervalInSec: Int,
    val retryIntervalWithAdInSec: Int,
    val satisfactionPolicies: List<SatisfactionPolicy>,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    val networkRequestTimeoutInSec: Int? = null,
    presenter: NativeAdPresenter? = null,
    logger: SmartAdsLogger? = null,
    private val placementsModel: ArrayList<PlacementModel>? = null,
    private val placementLoaders: ArrayList<PlacementLoaderModel>? = null,
    private val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
    private val placementMetricModels: ArrayList<PlacementMetricModel>? = null

) : FullscreenAdTypeController(controllerListener), AdLoaderListener,
    NativeAdPresenterListener, AdLoaderPlacement {

    /**
     * Falls back to a DefaultLogger tagged with the class name and the native log value when none
     * is injected.
     */
    private val logger: SmartAdsLogger = logger
        ?: DefaultLogger(javaClass.simpleName, AdTypeModel.NATIVE.logValue)
    /**
     * Property initializers run before the init block, so this is always null while the
     * constructor builds loaders and every placement then gets its own loader; a value set later
     * only affects later createNetWorkAd calls.
     */
    var loader: AdLoader? = null
    /**
     * Overwritten by each createNetWorkAd call, so after construction it holds only the list built
     * for the last placement; destroy self-destroys exactly that list.
     */
    private var networkAds: List<NetworkAd>? = null
    /**
     * Set by show to the ad found for the requested placement, and cleared just before that ad is
     * handed to the presenter.
     */
    var readyAd: NetworkAd? = null
        private set
    /**
     * Assigned in init before createLoadPlacement, because createNetWorkAd passes the presenter
     * into ControllerHelper.createNetworkAds.
     */
    val presenter: NativeAdPresenter
    /**
     * Sent as the adFormat value of the will-present event, not the adFormat property.
     */
    private val nativead:String = "native_ad"
    private var isGlobalTag: Boolean = true
    override val adFormat: String = AdTypeModel.NATIVE.eventValue
    private var dismissProtectionIsPresenting: Boolean = false
    private var isShowAd : Boolean = false
    private var placementVisible: String = ""


    /**
     * Order matters: validate networks, register placements, build the presenter, then build
     * loaders, which need both the presenter and the metrics created per placement.
     */
    init {
        // Only the top-level network list is checked; per-placement network lists come from
        // PlacementModel and are not validated here.
        if (networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.placements = placements
        this.logger.verbose("Initializing ${javaClass.simpleName}: $placements")
        this.presenter = presenter
            ?: NativeAdPresenter(placements, displayProbabilities, eventsToEnable, cooldownInSec, this)
        createLoadPlacement()

        // Without an AdTypeManager instance the loaders exist but stay idle until
        // requestLoaderToFetch or resetLoadersPlacement is called.
        if (AdTypeManager.instance != null)
            requestLoaderToFetch()

    }

    /**
     * Returns false when the presenter refuses or no ad is stored; otherwise returns true, but
     * presents only when placementMap["show"] parses to 1.
     */
    fun show(
        placement: String,
        triggerName: String,
        data: Map<String, Any>,
        placementMap: Map<String, Any>
    ): Boolean {

        // Counted before canShow, so every call counts toward enabling, including calls that are
        // then rejected.
        presenter.incrementEventsToEnable()
        if (!presenter.canShow(placement)) {
            return false
        }

        // A placement with its own PlacementNetworkAdModel entry is looked up by name; any other
        // placement goes straight to the "GLOBAL" entry, and getNetWorkPlacement itself falls back
        // to "GLOBAL" when the private entry holds no ad.
        val netWorkPlacement =
            if (isNetworkPlacement(placement.toString()) == true) {
                getNetWorkPlacement(placement.toString())
            } else {
                logger.verbose("Placement $placement does not have a private tag list")
                getNetWorkPlacement("GLOBAL")
            }
        this.readyAd = netWorkPlacement

        // On a miss the impression-miss event uses the placement's metrics buffer, or the GLOBAL
        // one for a placement without a private entry, and the will-present event still fires with
        // isAdReady computed over all placements.
        if (readyAd == null) {
            if (isNetworkPlacement(placement.toString()) == true) {
                logger.debug("Private tag list has no ads ready to be presented")
            } else {
                logger.debug("No ad ready to be presented! Impression missed!")
            }
            val placementAdLoaderMetricsBuffer = this.getPlacementAdLoaderMetricsBuffer(placement.toString())

            CustomEventHelper.sendImpressionMissEvent(
                ImpressionMissReason.AD_FAILED_TO_LOAD,
                placement.toString(),
                null, placementAdLoaderMetricsBuffer
            )
            // A missing "size" key gives the string "null" here, because toString is called on the
            // nullable value.
            this.onWillPresentAd(placement.toString(),triggerName, placementMap["size"].toString())
            return false
        }
        // Tags the ad, possibly a GLOBAL one, with the requesting placement, so later presenter
        // callbacks and metrics lookups use that placement's name.
        readyAd?.placementName = placement

        logger.debug("Trying to show ad [triggerName = $triggerName] [placement = $placement]")

        // Example: "show" = "1" presents; "0", "abc" or a missing key ("null".toIntOrNull() is
        // null) skip presentation, yet the method still returns true and readyAd keeps the ad.
        val intShowNativeAd = placementMap["show"].toString().toIntOrNull()
        if (intShowNativeAd != null && intShowNativeAd == 1) {

            if (readyAd == null && placementMap["show"].toString().toInt() == 1) {
                logger.debug("No ad ready to be presented! Impression missed!")
                val placementAdLoaderMetricsBuffer = this.getPlacementAdLoaderMetricsBuffer(placement.toString())
                CustomEventHelper.sendImpressionMissEvent(
                    ImpressionMissReason.AD_FAILED_TO_LOAD,
                    placement.toString(),
                    null,placementAdLoaderMetricsBuffer
                )
                this.onWillPresentAd(placement.toString(),triggerName, placementMap["size"].toString())
                return false
            }
            this.onWillPresentAd(placement.toString(),triggerName, placementMap["size"].toString())
            // All loaders pause while the ad is on screen; onAdClosed and onAdPresentationError
            // resume them.
            this.pausePlacementsLoader()
            val nativeReadyAd = this.readyAd
            // readyAd is cleared before presenting so it no longer points at the ad being shown;
            // the PlacementNetworkAdModel entry still holds it until onAdLoaded replaces it or it is closed.
            this.readyAd = null
            presenter.show(triggerName, placement, nativeReadyAd!!, data)
        }
        return true
    }

    fun showAdView(isShowAd: Boolean) {
        this.isShowAd = isShowAd
    }

    fun hide(triggerName: String) {
        presenter.hideAd(triggerName)
    }

    /**
     * Pausing and resuming go through runOnUIThread with this controller, like destroy.
     */
    override fun pause() {
        runOnUIThread(this) {
            pausePlacementsLoader()
        }
    }

    override fun resume() {
        runOnUIThread(this) {
            resumePlacementsLoader()
        }
    }

    /**
     * Loaders are destroyed first so they stop fetching, then the presenter, the ready ad, the
     * metric interceptors and the last built network ads.
     */
    override fun destroy() {
        runOnUIThread(this) {
            logger.verbose("Destroying NativeAd structure (controller, presenter and loader)")
            this.destroyPlacementsLoaders()
            this.presenter.destroy()
            // With a manager instance the pending ad is only reset; without one it is destroyed
            // outright.
            if (AdTypeManager.instance != null) readyAd?.reset() else readyAd?.selfDestroy()
            this.readyAd = null
            this.destroyPlacementMetrics()
            this.networkAds?.forEach { networkAd ->
                networkAd.selfDestroy()
            }
        }
    }

    /**
     * Stores the ad on every PlacementNetworkAdModel whose name matches the ad's placementName,
     * ignoring case, replacing any earlier ad, then announces that an ad is available.
     */
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        logger.verbose("Placement ${networkAd.placementName} loaded an ad!")
        this.setNetWorkAdPlacement(networkAd)
        logger.verbose("AdLoaded: ${networkAd.definedTag}")
        this.sendAdAvailability(true)
    }

    private fun sendAdAvailability(isReady: Boolean) {
        sendEvent(this, "SmartAdsEvent_NativeAdAvailability", hashMapOf("isAdReady" to isReady))
    }

    /**
     * A null loader is ignored.
     */
    override fun requestLoaderToFetchPlacement(loader: AdLoader?) {
        loader?.fetch()
    }

    /**
     * Fetches on every placement loader; entries whose loader was never assigned are skipped but
     * still logged.
     */
    override fun requestLoaderToFetch() {
        placementLoaders?.forEach { placementsLoader ->
            placementsLoader.placementLoader?.fetch()
            logger.verbose("Starting loader for placement ${placementsLoader.placementName}")
        }
    }

    /**
     * For each PlacementModel the metrics buffer must be created before the loader, because
     * createNetWorkAd looks up the interceptors that createMetricsBufferPlacement stores.
     */
    override fun createLoadPlacement() {
        placementsModel?.forEach { placement ->
            logger.verbose("Creating loader for placement ${placement.placementName}")
            // Throws NullPointerException if a PlacementModel lacks a name, tags or networks, as
            // the two lines below also require.
            this.createMetricsBufferPlacement(placement.placementName!!)
            val adLoader = createNetWorkAd(
                placement.tagsPlacement!!,
                placement.netWorksPlacement!!,
                placement.placementName.toString()
            )
            // Loader entries are matched by exact, case-sensitive name, unlike the ignore-case
            // lookups elsewhere; an entry with no match keeps a null loader.
            placementLoaders?.forEach { placementsLoader ->
                if (placementsLoader.placementName == placement.placementName) {
                    placementsLoader.placementLoader = adLoader
                }
            }
        }
    }

    /**
     * Throws NullPointerException when getPlacementNetworkAdInterceptor returns null, that is when
     * no PlacementMetricModel matches the placement, or "GLOBAL" for a placement without a private
     * entry.
     */
    override fun createNetWorkAd(tags: List<String>, networks: List<String>, placementName: String?): AdLoader {
        networkAds = ControllerHelper.createNetworkAds(
            AdTypeModel.NATIVE,
            networks,
            tags,
            this.getPlacementNetworkAdInterceptor(placementName.toString())!!,
            presenter,
            placementName = placementName.toString()
        )

        // A loader set from outside is reused; otherwise each placement gets its own loader
        var loader = this.loader
        // The freshly built network ads reach a loader only on this branch; a loader set from
        // outside is returned without them.
        if (loader == null) {
            loader = InterceptableAdLoader(
                CrazyfallAdLoader(
                    networkAds!!,
                    retryIntervalInSec,
                    retryIntervalWithAdInSec,
                    AdTypeModel.NATIVE,
                    satisfactionPolicies,
                    this
                ), this.getPlacementadLoaderInterceptors(placementName.toString())
            )
        }
        return loader
    }

    override fun pausePlacementsLoader() {
        this.placementLoaders?.forEach { placementsLoader ->
            placementsLoader.placementLoader?.pause()
        }
    }

    /**
     * Resumes every loader except the one whose name equals the given placement, ignoring case;
     * that one stays paused.
     */
    override fun resumePlacementsLoader(placement: String) {
        this.placementLoaders?.forEach { placementsLoader ->
            if (!placementsLoader.placementName.equals(placement, ignoreCase = true)) {
                placementsLoader.placementLoader?.resume()
            }
        }
    }

    override fun resumePlacementsLoader() {
        this.placementLoaders?.forEach { placementsLoader ->
            placementsLoader.placementLoader?.resume()
        }
    }

    override fun destroyPlacementsLoaders() {
        this.placementLoaders?.forEach { placementsLoader ->
            placementsLoader.placementLoader?.destroy()
            logger.verbose("Destroy loader for placement ${placementsLoader.placementName}")
        }
    }

    /**
     * Exact, case-sensitive name match; several entries with the same name are all paused.
     */
    override fun pauseLoader(placement: String) {
        this.placementLoaders?.forEach { placementsLoader ->
            if (placementsLoader.placementName == placement) {
                placementsLoader.placementLoader?.pause()
                logger.verbose("Pause loader for placement ${placementsLoader.placementName}")
            }
        }
    }

    /**
     * Never returns null; true when any PlacementNetworkAdModel has this name, ignoring case, so
     * "GLOBAL" counts when a GLOBAL entry exists.
     */
    override fun isNetworkPlacement(placement: String): Boolean? {
        this.placementNetworkAdModels?.forEach { placementNetworkAdModel ->
            if (placement.equals(placementNetworkAdModel.placementName, ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Two passes: the first returns the placement's own ad only when it is non-null; the second
     * returns the first GLOBAL entry's ad, which may itself be null.
     */
    override fun getNetWorkPlacement(placement: String): NetworkAd? {

        if (placement.equals("GLOBAL", ignoreCase = true))
            logger.verbose("Checking global tag list")


        this.placementNetworkAdModels?.forEach { placementNetworkAdModel ->
            if (placement.equals(placementNetworkAdModel.placementName, ignoreCase = true)) {
                if (placementNetworkAdModel.networkAd != null) {
                    return placementNetworkAdModel.networkAd
                }
            }
        }

        // Example: placement "menu" has an entry with no ad and GLOBAL holds ad X, so the first
        // pass skips "menu" and X is returned here.
        this.placementNetworkAdModels?.forEach { placementNetworkAdModel ->
            if ("GLOBAL".equals(placementNetworkAdModel.placementName, ignoreCase = true)) {
                isGlobalTag = true
                logger.verbose("Ad Global used  $placement")
                return placementNetworkAdModel.networkAd
            }
        }
        return null
    }

    /**
     * Exact, case-sensitive comparison; returns null when no entry matches or the matching entry
     * has no loader.
     */
    override fun getLoaderPlacement(placement: String?): AdLoader? {
        this.placementLoaders?.forEach { placementsLoader ->
            if (placement == placementsLoader.placementName) {
                return placementsLoader.placementLoader
            }
        }
        return null
    }


    /**
     * Every entry with a matching name gets the ad, so duplicate names share one ad.
     */
    override fun setNetWorkAdPlacement(networkAd: NetworkAd) {

        this.placementNetworkAdModels?.forEach { placementNetworkAdModel ->

            if (placementNetworkAdModel.placementName.equals(networkAd.placementName, ignoreCase = true)) {
                placementNetworkAdModel.networkAd = networkAd
            }
        }
    }

    /**
     * Sizes the buffer by the total tag count of all PlacementModels with this name, ignoring
     * case; for example one model with 3 tags gives AdLoaderMetricsBuffer(3), and no tags give 0.
     */
    override fun createMetricsBufferPlacement(placement: String) {
        var total = 0
        placementsModel?.forEach { placementModel ->
            if (placementModel.placementName.equals(placement, ignoreCase = true) &&
                placementModel.tagsPlacement != null
            ) {
                total += placementModel.tagsPlacement!!.size
            }
        }
        val placementAdLoaderMetricsBuffer = AdLoaderMetricsBuffer(total)
        val placementAdLoaderInterceptor: List<AdLoaderInterceptor> = listOf(placementAdLoaderMetricsBuffer)

        // The same buffer instance also becomes a network-ad interceptor, so loader events and
        // network-ad events are recorded in one buffer per placement.
        val placementNetworkAdInterceptor: List<NetworkAdInterceptor> = ControllerHelper.buildNetworkAdInterceptorList(
            AdTypeModel.NATIVE, networkRequestCounterConfigs, networkRequestTimeoutInSec, listOf(
                placementAdLoaderMetricsBuffer
            )
        )

        // Only existing PlacementMetricModel entries are filled; with no matching entry the new
        // buffer and interceptors are dropped.
        this.placementMetricModels?.forEach { placementMetricModel ->
            if (placement.equals(placementMetricModel.placementName, ignoreCase = true)) {
                placementMetricModel.adLoaderInterceptors = placementAdLoaderInterceptor
                placementMetricModel.adLoaderMetrics = placementAdLoaderMetricsBuffer
                placementMetricModel.networkAdInterceptors = placementNetworkAdInterceptor
            }
        }
    }

    /**
     * A placement without a private PlacementNetworkAdModel entry shares the GLOBAL entry's
     * interceptors; null when no metric entry matches.
     */
    override fun getPlacementNetworkAdInterceptor(placement: String): List<NetworkAdInterceptor>? {
        if (this.isNetworkPlacement(placement) == true) {
            this.placementMetricModels?.forEach { placementMetricModel ->
                if (placement.equals(placementMetricModel.placementName, ignoreCase = true)) {
                    return placementMetricModel.networkAdInterceptors
                }
            }
        } else {

            this.placementMetricModels?.forEach { placementMetricModel ->
                if ("GLOBAL".equals(placementMetricModel.placementName, ignoreCase = true)) {
                    return placementMetricModel.networkAdInterceptors
                }
            }
        }
        return null
    }

    /**
     * Same routing as getPlacementNetworkAdInterceptor, but returns an empty list when nothing
     * matches, and throws if the matching entry's list was never set.
     */
    override fun getPlacementadLoaderInterceptors(placement: String): List<AdLoaderInterceptor> {

        if (this.isNetworkPlacement(placement) == true) {
            this.placementMetricModels?.forEach { placementMetricModel ->
                if (placement.equals(placementMetricModel.placementName, ignoreCase = true)) {
                    return placementMetricModel.adLoaderInterceptors!!
                }
            }
        } else {
            this.placementMetricModels?.forEach { placementMetricModel ->
                if ("GLOBAL".equals(placementMetricModel.placementName, ignoreCase = true)) {
                    return placementMetricModel.adLoaderInterceptors!!
                }
            }
        }
        return emptyList()
    }

    /**
     * Same routing again; used for impression and impression-miss events, so placements without a
     * private entry report into the GLOBAL buffer.
     */
    override fun getPlacementAdLoaderMetricsBuffer(placement: String): AdLoaderMetricsBuffer? {
        if (this.isNetworkPlacement(placement) == true) {
            this.placementMetricModels?.forEach { placementMetricModel ->
                if (placement.equals(placementMetricModel.placementName, ignoreCase = true)) {
                    return placementMetricModel.adLoaderMetrics
                }
            }
        } else {
            this.placementMetricModels?.forEach { placementMetricModel ->
                if ("GLOBAL".equals(placementMetricModel.placementName, ignoreCase = true)) {
                    return placementMetricModel.adLoaderMetrics
                }
            }
        }
        return null
    }

    /**
     * Only destroys the interceptors; the metric entries keep their references.
     */
    override fun destroyPlacementMetrics() {
        this.placementMetricModels?.forEach { placementMetricModel ->
            placementMetricModel.networkAdInterceptors?.forEach { networkAdInterceptor ->
                networkAdInterceptor.selfDestroy()
            }
            placementMetricModel.adLoaderInterceptors?.forEach { adLoaderInterceptor ->
                adLoaderInterceptor.selfDestroy()
            }
        }
    }

    /**
     * Each loader is reset before it is refetched; entries without a loader are skipped.
     */
    override fun resetLoadersPlacement() {
        this.placementLoaders?.forEach { placementsLoader ->
            placementsLoader.placementLoader?.reset()
            if (placementsLoader.placementLoader != null) {
                logger.verbose("Restarting loader for placement ${placementsLoader.placementName}")
                requestLoaderToFetchPlacement(placementsLoader.placementLoader)
            }
        }
    }

    override fun onAdLeaveApplication(networkAd: NetworkAd, placement: String) {
        sendEvent(
            this,
            "AdvertisingEvent_Click",
            CustomEventHelper.buildClickParamMap(AdTypeModel.NATIVE, placement, networkAd)
        )
    }


    /**
     * The impression event takes its metrics buffer from the ad's placementName, which show set to
     * the requesting placement.
     */
    override fun onAdOpened(networkAd: NetworkAd, placement: String) {

        controllerListener.onFullscreenAdPresentationStart(this, placement)
        sendEvent(
            this,
            "AdvertisingEvent_Impression",
            CustomEventHelper.buildImpressionParamMap(
                AdTypeModel.NATIVE,
                placement,
                networkAd,
                getPlacementAdLoaderMetricsBuffer(networkAd.placementName.toString())
            )
        )
        placementVisible = placement
        // Availability goes false while an ad is on screen; the next onAdLoaded sets it true
        // again.
        sendAdAvailability(false)
    }

    /**
     * Cleanup order: report the miss, notify the listener, destroy the failed ad, reset and
     * refetch the GLOBAL loader, resume every loader except the ad's own placement, then fetch on
     * all loaders.
     */
    override fun onAdPresentationError(
        networkAd: NetworkAd,
        placement: String,
        error: NetworkAdPresentationError,
        impressions: Int
    ) {
        logger.error("Error presenting native ad: ${error.msg}; ${error.type}")
        CustomEventHelper.sendImpressionMissEvent(
            error.type,
            placement,
            networkAd,
            getPlacementAdLoaderMetricsBuffer(placement)
        )
        controllerListener.onFullscreenAdPresentationError(this, placement)
        dismissProtectionIsPresenting = false
        networkAd.selfDestroy()
        resetLoaderPlacement(placement)
        resumePlacementsLoader(networkAd.placementName.toString())
        requestLoaderToFetch()
    }

    /**
     * Mirrors the error path without a miss event: destroy the ad, clear the presentation flags,
     * resume the other placements' loaders, then reset the GLOBAL loader and fetch everywhere.
     */
    override fun onAdClosed(networkAd: NetworkAd, placement: String) {
        logger.verbose("Ad closed")
        controllerListener.onFullscreenAdClosed(this, placement)
        dismissProtectionIsPresenting = false
        networkAd.selfDestroy()
        val shownPlacement = networkAd.placementName.toString()
        this.placementNetworkAdModels?.releaseClosedAd(networkAd)
        placementVisible = ""
        isShowAd = false
        resumePlacementsLoader(shownPlacement)
        resumeController(placement)
    }

    /**
     * Whatever placement is passed, it is the "GLOBAL" loader that is reset; the placement name
     * only appears in the log.
     */
    private fun resumeController(placement: String) {
        resetLoaderPlacement(placement)
        requestLoaderToFetch()
    }

    /**
     * isAdReady is evaluated when the event is sent, so on a miss from show it reflects every
     * placement's stored ads, not only the requested one.
     */
    override fun onWillPresentAd(placement: String, trigger: String, nativeAdFormat: String) {
        sendEvent(
            this, "SmartAdsEvent_WillPresentAd",
            hashMapOf(
                "triggerName" to trigger,
                "adPlacement" to placement,
                "isAdReady" to isAdReady(),
                "adFormat" to nativead
            )
        )
    }

    override fun onAdRevenuePaid(networkAd: NetworkAd) {
        sendEvent(
            this,
            "AdvertisingEvent_AdRevenue",
            CustomEventHelper.buildTrackerRevenueParamMap(AdTypeModel.NATIVE, networkAd)
        )
    }


    override fun onFailedToLoadAllTags() {

    }

    /**
     * True when any placement entry holds a loaded ad; stored ads stay until onAdLoaded replaces
     * them or they are closed.
     */
    fun isAdReady(): Boolean {
        placementNetworkAdModels?.forEach { placementNetworkAdModel ->
            placementNetworkAdModel.networkAd?.let {
                if (it.isLoaded) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Looks up the loader by the exact name "GLOBAL"; when none exists both the reset and the
     * fetch are skipped, but the restart is still logged.
     */
    private fun resetLoaderPlacement(placement: String) {
        val loader = getLoaderPlacement("GLOBAL")
        loader?.reset()
        requestLoaderToFetchPlacement(loader)
        logger.verbose("Restarting loader for placement $placement")
    }
}
