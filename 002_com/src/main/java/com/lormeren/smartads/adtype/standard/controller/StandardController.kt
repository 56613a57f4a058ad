/*
 * Base controller for standard ads: it builds a presenter, a shared metrics buffer and the
 * interceptor lists, then calls createLoadPlacement. Presenter callbacks come in through
 * PresenterListener and become impression, click and revenue events. Loader callbacks come in
 * through LoaderListener, which stamps the current placement on the ad and passes it to the
 * subclass's onAdReady. enable and disable flip showAd, and that flag decides whether a fetch is
 * requested. Declaration order matters, because Kotlin runs property initializers and init blocks
 * from top to bottom.
 */
package com.lormeren.smartads.adtype.standard.controller

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.AdLoaderPlacement
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.PlacementLoaderModel
import com.lormeren.smartads.entity.PlacementMetricModel
import com.lormeren.smartads.entity.PlacementModel
import com.lormeren.smartads.entity.PlacementNetworkAdModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.StandardNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.io.UnsupportedEncodingException

/**
 * Abstract class that implements the basics of a standard controller
 * @param tags list of tags to load
 * @param networks activated networks, can be null
 * @param placements placements where the ad will be shown, requires at least one entry
 * @param retryIntervalInSec see [AdLoader]
 * @param presenter see [StandardPresenter]
 * @param logger see [DefaultLogger]
 * */
@Suppress("MemberVisibilityCanBePrivate")
abstract class StandardController @Throws(UnsupportedEncodingException::class) constructor(
    val tags: List<String>?,
    val networks: List<String>?,
    /** List of placement names */
    override var placements: List<String>?,
    override val controllerListener: AdTypeControllerListener,
    val retryIntervalInSec: Int,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    val networkRequestTimeoutInSec: Int? = null,
    presenter: StandardPresenter? = null,
    logger: SmartAdsLogger? = null,
    val placementsModel: ArrayList<PlacementModel>? = null,
    val placementLoaders: ArrayList<PlacementLoaderModel>? = null,
    val placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
    val placementMetricModels: ArrayList<PlacementMetricModel>? = null
) : AdTypeController, AdLoaderPlacement {
    /**
     * With no logger supplied, the default logger is named after the runtime subclass, not
     * StandardController.
     */
    val logger: SmartAdsLogger = logger
        ?: DefaultLogger(this::class.java.simpleName, AdTypeModel.STANDARD.logValue)
    override val adFormat = AdTypeModel.STANDARD.eventValue
    override var triggerName: String? = null
    /**
     * Takes the first placement, so placements must be non-null and non-empty, or construction
     * throws before any init block runs.
     */
    var placementName: String? = placements!![0]
    val presenter: StandardPresenter
    var loader: AdLoader? = null
    var isGlobalTag: Boolean = false

    /** List of networkAds */
    var networkAds: List<NetworkAd>? = null

    /**
     * Starts false, so the first enable call requests a fetch and later calls skip it until
     * disable clears the flag.
     */
    private var showAd = false

    init {
        // A null networks list is accepted; only a non-null empty list is rejected.
        if ((networks != null && networks.isEmpty())) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }
        this.logger.verbose("Initializing ${javaClass.simpleName}")
        // The default presenter gets an inner PresenterListener, so its callbacks reach this
        // controller instance's handlers.
        this.presenter = if (presenter == null) {
            StandardPresenter(
                PresenterListener()
            )
        } else {
            presenter
        }
    }

    // Metrics buffer sized to the number of tags
    private val adLoaderMetrics: AdLoaderMetricsBuffer = AdLoaderMetricsBuffer(tags!!.size)
    /**
     * The same buffer instance is passed to both interceptor lists, so loader and network-ad
     * interceptors write into one metrics store. tags must be non-null, or the buffer's
     * initializer throws.
     */
    private var adLoaderInterceptors = listOf(adLoaderMetrics)
    private var networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
        AdTypeModel.STANDARD,
        networkRequestCounterConfigs,
        networkRequestTimeoutInSec,
        listOf(adLoaderMetrics)
    )

    /**
     * This block comes after the interceptor properties, so they are already assigned when
     * createLoadPlacement runs.
     */
    init {
        this.createLoadPlacement()
        if (showAd) {
            requestLoaderToFetch()
        }
    }

    //<editor-fold desc="Presenter callbacks">
    inner class PresenterListener : StandardPresenter.StandardPresenterListener {
        override fun onAdStartPresentation(networkAd: StandardNetworkAd) {
            this@StandardController.onAdStartPresentation(networkAd)
        }

        override fun onAdLeaveApplication(networkAd: StandardNetworkAd) {
            this@StandardController.onAdLeaveApplication(networkAd)
        }

        /**
         * Revenue is reported directly here rather than through a controller handler, with
         * parameters built from the ad alone and no placement.
         */
        override fun onAdRevenuePaid(networkAd: StandardNetworkAd) {
            sendEvent(
                this,
                "AdvertisingEvent_AdRevenue",
                CustomEventHelper.buildTrackerRevenueParamMap(AdTypeModel.STANDARD, networkAd)
            )
        }

        override fun onAdPresentationClick(networkAd: StandardNetworkAd) {
            this@StandardController.onAdPresentationClick(networkAd)
        }
    }
    //</editor-fold>

    //<editor-fold desc="Ad event handlers">
    open fun onAdStartPresentation(networkAd: StandardNetworkAd) {
        // The impression carries the metrics buffer for the current placementName. It throws if
        // placementName has been set to null.
        sendEvent(
            this,
            "AdvertisingEvent_Impression",
            CustomEventHelper.buildImpressionParamMap(
                AdTypeModel.STANDARD,
                placementName!!,
                networkAd,
                getPlacementAdLoaderMetricsBuffer(placementName!!)
            )
        )
    }

    private fun onAdPresentationClick(networkAd: StandardNetworkAd) {
        sendEvent(
            this, "AdvertisingEvent_Click", CustomEventHelper.buildClickParamMap(
                AdTypeModel.STANDARD,
                placementName!!,
                networkAd
            )
        )
    }

    private fun onAdLeaveApplication(networkAd: StandardNetworkAd) {
    }

    /**
     * Subclasses decide what to do with a loaded ad; it already has placementName set by
     * LoaderListener.
     */
    abstract fun onAdReady(networkAd: NetworkAd)
    //</editor-fold>

    //<editor-fold desc="Loader callbacks">
    inner class LoaderListener : AdLoaderListener {
        override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
            // The placement is stamped before onAdReady, so the subclass sees which placement the
            // ad belongs to.
            networkAd.placementName = placementName
            onAdReady(networkAd)
        }

        override fun onFailedToLoadAllTags() {
            // Not implemented on Standard
        }
    }
    //</editor-fold>

    //<editor-fold desc="Controller interface methods">
    override fun pause() {
        presenter.pause()
        loader?.pause()
    }

    override fun resume() {
        presenter.resume()
        loader?.resume()
    }

    override fun destroy() {
        // Teardown is posted to the UI thread. It runs presenter, then loader, then both
        // interceptor lists, and the shared metrics buffer is reached through both lists.
        runOnUIThread {
            logger.verbose("Destroying Standard structure (controller, presenter and loader)")
            presenter.destroy()
            loader?.destroy()
            this@StandardController.networkAdInterceptors.forEach { it.selfDestroy() }
            this@StandardController.adLoaderInterceptors.forEach { it.selfDestroy() }
        }
    }

    fun enable() {
        // Only the first enable after construction or disable requests a fetch. For example,
        // enable, enable requests one fetch, while enable, disable, enable requests two.
        if (!showAd) {
            requestLoaderToFetch()
            showAd = true
        }
        // The presenter is enabled on every call, even when no new fetch is requested.
        presenter.enable()
    }

    fun disable() {
        logger.debug("Requesting to disable standard")
        // Only the flag is cleared; the loader is not paused or destroyed here, so the next enable
        // requests a fetch again.
        if (showAd) {
            showAd = false
        }
        presenter.disable()
    }
    //</editor-fold>
}
