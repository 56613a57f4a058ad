/*
 * Loads ads by delegating the work to an inner RegularAdLoader and forwarding every lifecycle call
 * and loader callback to whichever state object is current. This instance is also the regular
 * loader's listener, so results from the regular loader come back up into currentState, which
 * decides the next step. The states share this instance's currentAd, regularLoader, retryTimer and
 * satisfactionPolicies. Construction needs a non-empty network ad list and builds the retry timer
 * and the first regular loader before any fetch can run.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderBestAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderEmptyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderOnState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedAdReadyState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedWaitForRetryFinishedState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderPausedWaitForRetryState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallAdLoaderWaitForRetryState
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state.CrazyfallState
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.policy.BestAdPolicy
import com.lormeren.smartads.adloader.policy.SatisfactionPolicy
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import java.security.InvalidParameterException

class CrazyfallAdLoader(
    override var networkAds: List<NetworkAd>,
    val retryIntervalInSec: Int,
    val retryIntervalWithAdInSec: Int,
    override val adType: AdTypeModel,
    satisfactionPolicies: List<SatisfactionPolicy>? = null,
    override var adLoaderListener: AdLoaderListener?,
    adLoaderLogger: SmartAdsLogger? = null
) : AdLoader, AdLoaderListener {

    override var loaderLogIdentifier: String = "CrazyfallLoader"

    /**
     * Whether this is set decides which retry interval createRegularLoader passes to a newly built
     * loader.
     */
    var currentAd: NetworkAd? = null

    /**
     * This is assigned in init through createRegularLoader, so it is ready before any call, and
     * each later call to createRegularLoader replaces it.
     */
    lateinit var regularLoader: RegularAdLoader

    /**
     * Each state holds a reference to this loader; the states are created once, and currentState
     * points at one of them.
     */
    val onState: CrazyfallState = CrazyfallAdLoaderOnState(this)
    val adReadyState: CrazyfallState = CrazyfallAdLoaderAdReadyState(this)
    val emptyState: CrazyfallState = CrazyfallAdLoaderEmptyState(this)
    val bestAdReadyState: CrazyfallState = CrazyfallAdLoaderBestAdReadyState(this)
    val waitForRetryState: CrazyfallState = CrazyfallAdLoaderWaitForRetryState(this)
    val pausedState: CrazyfallState = CrazyfallAdLoaderPausedState(this)
    val pausedAdReadyState: CrazyfallState = CrazyfallAdLoaderPausedAdReadyState(this)
    val pausedWaitForRetryState: CrazyfallState = CrazyfallAdLoaderPausedWaitForRetryState(this)
    val pausedWaitForRetryFinishedState: CrazyfallState = CrazyfallAdLoaderPausedWaitForRetryFinishedState(this)

    var logger: SmartAdsLogger = adLoaderLogger ?: CrazyLogger()
    /**
     * When null is passed, a single BestAdPolicy is used.
     */
    val satisfactionPolicies: List<SatisfactionPolicy> = satisfactionPolicies ?: listOf(BestAdPolicy())

    var retryTimer: StateConsciousTimer

    var currentState: CrazyfallState = onState

    init {
        if (networkAds.isEmpty()) {
            throw InvalidParameterException("NetworkAd list must have at least one item")
        }
        // The timer takes milliseconds and the multiplication is done in Long, so a
        // retryIntervalWithAdInSec of 30 gives 30000.
        retryTimer = StateConsciousTimer(1000 * retryIntervalWithAdInSec.toLong())
        // currentAd is still null at this point, so the first regular loader gets
        // retryIntervalInSec and is told to search for a cached ad.
        createRegularLoader(networkAds, true, adLoaderLogger)
    }

    override fun fetch() {
        currentState.fetchAd()
    }

    override fun pause() {
        logger.verbose("Pausing - [current state = ${currentState.name}]")
        currentState.pause()
    }

    override fun resume() {
        logger.verbose("Resuming - [current state = ${currentState.name}]")
        currentState.resume()
    }

    override fun reset() {
        currentState.reset()
    }

    override fun destroy() {
        currentState.destroy()
    }

    /**
     * The regular loader reports here because this instance is passed to it as its listener.
     */
    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        currentState.onAdReceived(networkAd, loadMethod)
    }

    override fun onFailedToLoadAllTags() {
        currentState.onFailedToLoadAllTags()
    }

    /**
     * Each call builds a new RegularAdLoader over the given list and overwrites regularLoader. For
     * example, with retryIntervalInSec 10 and retryIntervalWithAdInSec 60, the new loader gets 10
     * while currentAd is null and 60 once an ad is held.
     */
    internal fun createRegularLoader(
        newNetworkAdList: List<NetworkAd>,
        searchForCachedAd: Boolean,
        logger: SmartAdsLogger? = null
    ) {
        regularLoader = RegularAdLoader(
            networkAds = newNetworkAdList,
            // Retry sooner when no ad is held yet
            if (currentAd != null) retryIntervalWithAdInSec else retryIntervalInSec,
            searchForCachedAd = searchForCachedAd,
            this,
            adType = adType,
            logger ?: CrazyLogger(RegularAdLoader::class.simpleName)
        ).also {
            // Copying the identifier makes both loaders tag their logs the same way.
            it.loaderLogIdentifier = loaderLogIdentifier
        }
    }

    /**
     * Wraps DefaultLogger, tagging it with the class name, adType.logValue and loaderLogIdentifier
     * wrapped in braces. The tag is built once when the logger is constructed, so later changes to
     * loaderLogIdentifier do not show in its output.
     */
    inner class CrazyLogger(className: String? = CrazyfallAdLoader::class.simpleName): SmartAdsLogger {

        var logger: DefaultLogger

        init {
            logger = DefaultLogger(className, adType.logValue, "{$loaderLogIdentifier}")
        }

        override fun verbose(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.verbose(message, ad, messageSuffix)
        }

        override fun debug(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.debug(message, ad, messageSuffix)
        }

        override fun warn(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.warn(message, ad, messageSuffix)
        }

        override fun error(message: String, ad: NetworkAd?, messageSuffix: String?) {
            logger.error(message,ad = ad, messageSuffix = messageSuffix)
        }
    }

}
