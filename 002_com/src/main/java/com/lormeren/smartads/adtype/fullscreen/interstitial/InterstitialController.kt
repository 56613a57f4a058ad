/*
 * Runs interstitial ads: builds a presenter and, on the UI thread, a set of network ads wrapped in
 * an interceptable loader that starts fetching in the background. The loader reports a loaded ad
 * through onAdLoaded, which stores it as readyAd. tryToShow hands that ad to the presenter, pauses
 * the loader and clears it. Presenter callbacks send click, impression and miss events to the
 * dispatcher, and on close or error they reset the loader and ask it to fetch again. The shared
 * metrics buffer also goes into the impression and miss events.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial

import android.app.Activity
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.fullscreen.FullscreenAdTypeController
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenterListener
import com.lormeren.smartads.common.hasViewWithName
import com.lormeren.smartads.common.runDelayed
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ConnectionHelper
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

class InterstitialController(
    activity: Activity,
    controllerListener: AdTypeControllerListener,
    private val eventDispatcher: EventDispatcher,
    val tags: List<String>,
    val networks: List<String>,
    placements: List<String>,
    displayProbabilities: List<Int>,
    eventsToEnable: Int,
    cooldownInSec: Int,
    retryIntervalInSec: Int,
    retryIntervalWithAdInSec: Int,
    satisfactionPolicies: List<SatisfactionPolicy>,
    networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
    networkRequestTimeoutInSec: Int? = null,
    presenter: InterstitialPresenter? = null,
    loader: CrazyfallAdLoader? = null,
    logger: SmartAdsLogger? = null
) : FullscreenAdTypeController(controllerListener),
    AdLoaderListener,
    InterstitialPresenterListener  {

    private val logger: SmartAdsLogger = logger ?: DefaultLogger(this.javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue)
    override val adFormat: String = AdTypeModel.INTERSTITIAL.eventValue

    val presenter: InterstitialPresenter

    /**
     * Stays null until the UI-thread block in init assigns it; every use goes through ?. so
     * earlier calls do nothing.
     */
    var loader: AdLoader? = null

    /**
     * Set only by onAdLoaded and cleared by tryToShow after the hand-off, so a non-null value
     * means an ad can be shown right now.
     */
    var readyAd: NetworkAd? = null
        private set

    /**
     * One buffer is sized by the tag count and passed both to the loader interceptors and to the
     * network ad interceptor builder.
     */
    var adLoaderMetrics: AdLoaderMetricsBuffer = AdLoaderMetricsBuffer(this.tags.size)

    /**
     * Kept only so destroy can selfDestroy each network ad; it stays null if creation has not run
     * or threw.
     */
    private var networkAds: List<NetworkAd>? = null
    private var adLoaderInterceptors: List<AdLoaderInterceptor> = listOf(this.adLoaderMetrics)
    private var networkAdInterceptors: List<NetworkAdInterceptor> =
        ControllerHelper.buildNetworkAdInterceptorList(
            AdTypeModel.INTERSTITIAL,
            networkRequestCounterConfigs, networkRequestTimeoutInSec, listOf(this.adLoaderMetrics)
        )


    init {
        // Throws before any presenter or UI-thread work starts, so an empty network list never
        // produces a controller.
        if (this.networks.isEmpty()) {
            throw IllegalArgumentException("NetworkAd list must have at least one entry")
        }

        this.logger.verbose("Initializing ${this.javaClass.simpleName}")

        super.setPlacements(placements)
        this.logger.verbose(placements.toString())

        // An injected presenter is used as given; the default one gets this controller as its
        // listener.
        this.presenter = presenter ?: InterstitialPresenter(
            activity, placements, displayProbabilities, eventsToEnable, cooldownInSec, this
        )

        // Creation of the network ads and the loader, and the first fetch, happen on the UI
        // thread. An exception is only logged, which leaves loader null so later pause, resume and
        // fetch calls do nothing.
        runOnUIThread(this) {
            try {
                val networkAds = ControllerHelper.createNetworkAds(
                    AdTypeModel.INTERSTITIAL, this.networks, this.tags, this.networkAdInterceptors, this.presenter
                ).also{ this.networkAds = it }
                // An injected loader replaces the default, which wraps a CrazyfallAdLoader in an
                // InterceptableAdLoader and passes this as its AdLoaderListener.
                this.loader = loader ?: InterceptableAdLoader(
                    CrazyfallAdLoader(
                        networkAds, retryIntervalInSec, retryIntervalWithAdInSec,
                        AdTypeModel.INTERSTITIAL, satisfactionPolicies, this
                    ), this.adLoaderInterceptors
                )
                this.requestLoaderToFetch()
            } catch (e: Exception) {
                this.logger.error(e.message.toString())
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns true only when the presenter accepts the placement and an ad was ready; the ad is
     * then consumed.
     */
    fun tryToShow(placement: String): Boolean {
        this.logger.debug("Trying to show ad [placement = $placement]")
        // Incremented before canShow, so every call counts toward enabling, even calls that return
        // false.
        this.presenter.incrementEventsToEnable()

        // A refusal by the presenter returns false without an event; only a missing ready ad sends
        // ImpressionMiss.
        if (!this.presenter.canShow(placement)) return false

        if (this.readyAd == null) {
            this.logger.debug("No ad ready to be presented! Impression missed!")

            sendEvent(
                this, this.eventDispatcher, this.logger, "AdvertisingEvent_ImpressionMiss",
                CustomEventHelper.buildImpressionMissParamMap(
                    null, AdTypeModel.INTERSTITIAL, placement, ConnectionHelper.getConnectionStatus(), this.adLoaderMetrics
                )
            )
            return false
        }

        // Fetching stays paused while the ad is on screen; onAdClosed or onAdPresentationError
        // restarts it through reset and requestLoaderToFetch.
        this.loader?.pause()
        this.presenter.show(placement, this.readyAd!!)

        // Cleared so the same ad is never handed to the presenter twice.
        this.readyAd = null

        return true
    }

    private fun requestLoaderToFetch(){
        runOnUIThread(this){
            this.loader?.fetch()
        }
    }

    override fun pause() {
        runOnUIThread(this){
            this.loader?.pause()
        }
    }

    override fun resume() {
        runOnUIThread(this){
            // Skipped while presenting so loading does not restart mid-presentation; the close or
            // error callback restarts it instead.
            if (!this.presenter.isPresenting)
                this.loader?.resume()
        }
    }

    /**
     * The loader and presenter are destroyed first, then both interceptor lists, then the network
     * ads.
     */
    override fun destroy() {
        runOnUIThread(this){
            this.logger.verbose("Destroying Interstitial structure (controller, presenter and loader)")

            this.loader?.destroy()
            this.presenter.destroy()

            this.networkAdInterceptors.forEach { it.selfDestroy() }
            this.adLoaderInterceptors.forEach { it.selfDestroy() }
            this.networkAds?.forEach { it.selfDestroy() }
        }
    }

    /**
     * No action is taken here, so readyAd keeps whatever value it had.
     */
    override fun onFailedToLoadAllTags() {
    }

    override fun setActivity(activity: Activity) {
        // The check runs 2000 ms after the activity change, on the new activity.
        runDelayed(this, { checkControllerConsistency(activity) }, 2000)
    }


    /**
     * Latches true once a network activity is seen during a presentation; onAdClosed and
     * onAdPresentationError reset it so each presentation starts with it false.
     */
    private var dismissProtectionIsPresenting = false


    /**
     * Runs 2 seconds after an activity change. If a network activity was seen while an ad is
     * presenting and the app's own 'ad_container' view is back in front, the presented ad is
     * treated as closed.
     */
    private fun checkControllerConsistency(activity: Activity) {
        if (this.presenter.isPresenting) {
            val currSdkActivityName = activity.localClassName

            if (NetworkModel.isNetworkActivity(currSdkActivityName))
                this.dismissProtectionIsPresenting = true

            if (this.dismissProtectionIsPresenting) {
                // If the network activity itself contains an 'ad_container' view, one check both
                // sets the flag and fires the close. Otherwise the close fires on a later check,
                // once the app's activity is back.
                if (hasViewWithName(activity, "ad_container")) {
                    val presentedAd = this.presenter.presentedAd
                    // With no presented ad there is nothing to close, so the check ends without
                    // effect.
                    if (presentedAd != null) {
                        this.logger.verbose("App foreground identified! Firing 'onNetworkAdClosed' event")
                        this.presenter.onNetworkAdClosed(presentedAd)
                    }
                }
            }
        }
    }

    /**
     * AdLoaderListener Callbacks
     */

    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        // Overwrites any earlier ready ad; loadMethod is not used.
        this.readyAd = networkAd
    }

    /**
     * InterstitialPresenterListener Callbacks
     */

    override fun onAdLeaveApplication(networkAd: NetworkAd, placement: String) {
        sendEvent(
            this, this.eventDispatcher, this.logger, "AdvertisingEvent_Click",
            CustomEventHelper.buildClickParamMap(
                AdTypeModel.INTERSTITIAL, placement, networkAd
            )
        )
    }

    override fun onAdOpened(networkAd: NetworkAd, placement: String) {
        // The listener hears of the start before the Impression event is sent.
        this.controllerListener.onFullscreenAdPresentationStart(this, placement)

        sendEvent(
            this, this.eventDispatcher, this.logger, "AdvertisingEvent_Impression",
            CustomEventHelper.buildImpressionParamMap(
                AdTypeModel.INTERSTITIAL, placement, networkAd, this.adLoaderMetrics
            )
        )
    }

    override fun onAdPresentationError(
        networkAd: NetworkAd,
        placement: String,
        error: NetworkAdPresentationError
    ) {
        this.logger.error("Error presenting ad: ${error.msg}; ${error.type}")
        sendEvent(
            this, this.eventDispatcher, this.logger, "AdvertisingEvent_ImpressionMiss",
            CustomEventHelper.buildImpressionMissParamMap(
                networkAd,
                AdTypeModel.INTERSTITIAL, placement, ConnectionHelper.getConnectionStatus(),
                this.adLoaderMetrics, error.type.eventReasonToMiss
            )
        )
        // The listener is told after the miss event, then the same reset-and-fetch sequence as
        // onAdClosed follows.
        this.controllerListener.onFullscreenAdPresentationError(this, placement)

        // Clearing the flag keeps a stale network-activity sighting from closing the next
        // presentation early.
        this.dismissProtectionIsPresenting = false
        // reset comes before the fetch request, so the loader begins a fresh cycle rather than
        // resuming the paused one.
        this.loader?.reset()
        this.requestLoaderToFetch()
    }

    override fun onAdClosed(networkAd: NetworkAd, placement: String) {
        this.logger.verbose("Ad closed")
        // The listener is notified before the loader restarts; the next readyAd arrives only
        // through a later onAdLoaded.
        this.controllerListener.onFullscreenAdClosed(this, placement)

        this.dismissProtectionIsPresenting = false
        this.loader?.reset()
        this.requestLoaderToFetch()
    }
}
