/*
 * Runs the rewarded full-screen ad cycle: it builds the network ads and a loader on the UI thread,
 * keeps the single ad the loader reports as loaded, presents it on request and reloads once that
 * presentation ends or fails. Loader callbacks set readyAd, and presenter callbacks forward
 * presentation start and close to controllerListener and send tracking events. readyAd and
 * showClickSource are the state shared between the show path and the callbacks. Because the loader
 * is assigned later on the UI thread, the safe calls on loader do nothing until that block has
 * run.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenter
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenterListener
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

/**
 * The optional presenter, loader and logger replace the defaults built in init; a supplied loader
 * is used without the interceptor wrapper.
 */
class RewardedController(
    controllerListener: AdTypeControllerListener,
    val tags: List<String>,
    val networks: List<String>,
    val rewardedTypes: List<String>,
    placements: List<String>,
    val retryIntervalInSec: Int,
    val networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    val networkRequestTimeoutInSec: Int? = null,
    presenter: RewardedPresenter? = null,
    loader: RegularAdLoader? = null,
    logger: SmartAdsLogger? = null
): FullscreenAdTypeController(controllerListener), AdLoaderListener, RewardedPresenterListener {
    override val adFormat: String = AdTypeModel.REWARDED.eventValue
    var loader: AdLoader? = null
    val presenter: RewardedPresenter
    /**
     * Stays null until the UI-thread block in init has created the ads; destroy tears each one
     * down.
     */
    private var networkAds: List<NetworkAd>? = null
    /**
     * The one ad that tryToShow may present. onAdLoaded sets it, and it is cleared when shown or
     * when checkNetworkAdReady finds it expired.
     */
    private var readyAd: NetworkAd? = null
    /**
     * Set when an ad is shown and included in interaction and start events. It is cleared when
     * that presentation finishes or fails.
     */
    private var showClickSource: String? = null

    private var dismissProtectionIsPresenting = false

    private val logger: SmartAdsLogger

    /**
     * These lateinit fields are assigned synchronously in init, so destroy can read them even if
     * the UI-thread block failed.
     */
    private lateinit var adLoaderInterceptors: List<AdLoaderInterceptor>
    private lateinit var networkAdInterceptors: List<NetworkAdInterceptor>
    private lateinit var adLoaderMetrics: AdLoaderMetricsBuffer

    init {
        this.logger = logger ?: DefaultLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue)

        // Rejected before any interceptor or loader is built, so a bad config leaves nothing to
        // destroy.
        if (networks.isEmpty()) throw IllegalArgumentException("NetworkAd list must have at least one entry")

        this.logger.verbose("Initializing ${javaClass.simpleName}")

        // checkNetworkAdReady reports the first of these placements when an ad expires.
        this.placements = placements

        this.presenter = presenter
            ?: RewardedPresenter(
                this
            )
        // One buffer instance serves as loader interceptor and network-ad interceptor and is
        // passed to miss and impression events, so all metrics collect in one place.
        adLoaderMetrics = AdLoaderMetricsBuffer(tags.size)

        adLoaderInterceptors = listOf(adLoaderMetrics)
        networkAdInterceptors = ControllerHelper.buildNetworkAdInterceptorList(
            AdTypeModel.REWARDED,
            networkRequestCounterConfigs,
            networkRequestTimeoutInSec,
            listOf(adLoaderMetrics)
        )

        // If creation throws, the error is only logged and loader stays null, which turns later
        // pause, resume and fetch calls into no-ops.
        runOnUIThread {
            try {
                networkAds = ControllerHelper.createNetworkAds(
                    AdTypeModel.REWARDED,
                    networks,
                    tags,
                    this.networkAdInterceptors,
                    this.presenter,
                    rewardedTypes
                )

                // A supplied loader is used as is; the default one is wrapped with the interceptors
                this.loader = loader ?: RegularAdLoader(
                    networkAds = networkAds!!,
                    retryIntervalInSec = this.retryIntervalInSec,
                    searchForCachedAd = false,
                    adLoaderListener = this,
                    adType = AdTypeModel.REWARDED
                ).let {
                    InterceptableAdLoader(
                        it,
                        adLoaderInterceptors
                    )
                }

                // Starts the first load; later loads come only from reloadLoader.
                requestLoaderToFetch()
            } catch (e: Exception) {
                this.logger.error(e.message.toString())
                e.printStackTrace()
            }
        }
    }

    /**
     * Presents readyAd if there is one, otherwise records a missed impression. Either way
     * SmartAdsEvent_WillPresentAd is sent once.
     */
    fun tryToShow(placement: String, clickSource: String, triggerName: String) {
        logger.debug("Trying to show ad [placement = $placement] [clickSource = $clickSource]")

        readyAd?.let { ad ->
            ad.placementName = placement
            // This runs while readyAd is still set, so the event's isAdReady reflects the ad about
            // to be shown.
            onWillPresentAd(placement, triggerName)
            showClickSource = clickSource
            // Stops loading while the ad is on screen; resume keeps it paused until a presenter
            // callback reloads.
            loader?.pause()
            presenter.show(ad, placement)
            // Cleared at once so a second call cannot present the same ad again.
            readyAd = null
            sendHasRewardedVideoAvailableReady(false)
        } ?: run {
            logger.debug("No ad ready to be presented! Impression missed!")
            CustomEventHelper.sendImpressionMissEvent(
                ImpressionMissReason.AD_FAILED_TO_LOAD,
                placement,
                null,
                adLoaderMetrics
            )
            // readyAd is null here, so this event always reports isAdReady false.
            onWillPresentAd(placement, triggerName)
        }
    }

    override fun pause() {
        runOnUIThread {
            loader?.pause()
        }
    }

    /**
     * Skipped during a presentation so that a lifecycle resume cannot restart loading under a
     * visible ad.
     */
    override fun resume() {
        runOnUIThread {
            if (!presenter.isPresenting) {
                loader?.resume()
            }
        }
    }

    /**
     * Resets the loader, then queues a fresh fetch on the UI thread.
     */
    private fun reloadLoader() {
        loader?.reset()
        requestLoaderToFetch()
    }

    private fun requestLoaderToFetch() {
        runOnUIThread {
            loader?.fetch()
        }
    }

    /**
     * Tears down loader and presenter first, then the interceptors, then the network ads they
     * wrap.
     */
    override fun destroy() {
        runOnUIThread {
            logger.verbose("Destroying Rewarded structure (controller, presenter and loader)")

            loader?.destroy()
            presenter.destroy()

            networkAdInterceptors.forEach {
                it.selfDestroy()
            }

            adLoaderInterceptors.forEach {
                it.selfDestroy()
            }

            networkAds?.forEach { it.selfDestroy() }
        }
    }

    /**
     * Only this callback fills readyAd; onAdReady announces availability without storing an ad.
     */
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        readyAd = networkAd
        sendHasRewardedVideoAvailableReady(true)
    }

    /**
     * Leaving the app during an ad is reported as a rewarded-video click.
     */
    override fun onAdLeaveApplication(networkAd: NetworkAd, placement: String, impressions: Int) {
        sendAdInteractionEvent("AdvertisingEvent_RewardedVideoClick", networkAd, placement, impressions)
    }

    override fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int) {
        controllerListener.onFullscreenAdPresentationStart(this, placement)
        sendRewardedVideoStartEvent(networkAd, placement, impressions)
    }

    /**
     * Logs the miss with the error type, clears show state and reloads so that another ad becomes
     * available.
     */
    override fun onAdPresentationError(
        networkAd: NetworkAd,
        placement: String,
        error: NetworkAdPresentationError
    ) {
        logger.error("Error presenting ad: ${error.msg}; ${error.type}")

        CustomEventHelper.sendImpressionMissEvent(error.type, placement, networkAd, adLoaderMetrics)
        dismissProtectionIsPresenting = false
        showClickSource = null
        reloadLoader()
    }

    /**
     * shouldReward selects the event, End when true and Quit when false, and is passed on to the
     * listener. After that the loader reloads for the next ad.
     */
    override fun onAdPresentationFinished(networkAd: NetworkAd, placement: String, impressions: Int, shouldReward: Boolean) {
        if (shouldReward)
            sendAdInteractionEvent("AdvertisingEvent_RewardedVideoEnd", networkAd, placement, impressions)
        else
            sendAdInteractionEvent("AdvertisingEvent_RewardedVideoQuit", networkAd, placement, impressions)

        controllerListener.onFullscreenAdClosed(this, placement, shouldReward)
        dismissProtectionIsPresenting = false
        showClickSource = null
        reloadLoader()
    }

    /**
     * Sends availability true but leaves readyAd unchanged, so tryToShow still depends on
     * onAdLoaded.
     */
    override fun onAdReady(networkAd: NetworkAd) {
        sendHasRewardedVideoAvailableReady(true)
    }

    override fun onAdRevenuePaid(networkAd: NetworkAd) {
        sendEvent(
            "AdvertisingEvent_AdRevenue",
            CustomEventHelper.buildTrackerRevenueParamMap(AdTypeModel.REWARDED, networkAd)
        )
    }

    override fun onFailedToLoadAllTags() {}

    /**
     * Broadcasts whether a rewarded ad can be shown; it is sent true on load or ready and false
     * when shown or expired.
     */
    private fun sendHasRewardedVideoAvailableReady(isReady: Boolean) {
        sendEvent(
            "SmartAdsEvent_RewardedVideoAvailability",
            hashMapOf(
                "isAdReady" to isReady
            )
        )
    }

    /**
     * Builds the event params from the current showClickSource, so these events must fire before
     * that field is cleared.
     */
    private fun sendAdInteractionEvent(
        eventType: String,
        networkAd: NetworkAd,
        placement: String,
        impressions: Int
    ) {
        sendEvent(
            eventType,
            CustomEventHelper.buildRewardedParamMap(
                placement,
                networkAd,
                showClickSource,
                impressions,
                true
            )
        )
    }

    private fun sendRewardedVideoStartEvent(
        networkAd: NetworkAd,
        placement: String,
        impressions: Int
    ) {
        sendEvent(
            "AdvertisingEvent_RewardedVideoStart",
            CustomEventHelper.buildRewardedImpressionParamMap(
                placement,
                networkAd,
                showClickSource,
                impressions,
                adLoaderMetrics
            )
        )
    }

    /**
     * isAdReady is computed with resetLoaderIfAdExpired false, so sending this event never clears
     * readyAd or reloads.
     */
    private fun onWillPresentAd(placement: String, trigger: String) {
        sendEvent(
            "SmartAdsEvent_WillPresentAd",
            hashMapOf(
                "triggerName" to trigger,
                "adPlacement" to placement,
                "isAdReady" to checkNetworkAdReady(false),
                "adFormat" to AdTypeModel.REWARDED.eventValue
            )
        )
    }

    /**
     * Returns true only when readyAd exists, is initialized and is loaded. An uninitialized ad
     * returns false with no side effects.
     */
    fun checkNetworkAdReady(resetLoaderIfAdExpired: Boolean): Boolean {
        readyAd?.let {
            if (it.isInitialized) {
                if (it.isLoaded) {
                    return true
                } else if (resetLoaderIfAdExpired) {
                    logger.verbose("Ad is not loaded (probably expired). Restarting loader...")
                    CustomEventHelper.sendImpressionMissEvent(
                        ImpressionMissReason.AD_EXPIRED,
                        placements?.firstOrNull()
                    )
                    readyAd = null
                    sendHasRewardedVideoAvailableReady(false)
                    reloadLoader()
                }
            }
        }

        // This is reached when there is no ad, when it is uninitialized or when it has expired,
        // whatever the flag.
        return false
    }
}
