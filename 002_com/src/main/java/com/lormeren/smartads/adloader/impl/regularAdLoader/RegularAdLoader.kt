/*
 * Regular ad loader built as a state machine over a list of network ads. Every public call and
 * every network callback goes to currentState, which decides the effect. The eight state objects
 * are built once, and each holds this loader, so they share its timer, its loading and ready ad
 * fields and its logger. At construction the loader registers itself as listener on each
 * NetworkAd, which is how load results come back into the current state.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderAdReadyState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderLoadingPausedState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderLoadingState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderOnState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedReadyState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderPausedWaitForRetryState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderState
import com.lormeren.smartads.adloader.impl.regularAdLoader.state.RegularAdLoaderWaitForRetryState
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdRequestError

class RegularAdLoader(
    override var networkAds: List<NetworkAd>,
    retryIntervalInSec: Int,
    val searchForCachedAd: Boolean = true,
    override var adLoaderListener: AdLoaderListener?,
    override val adType: AdTypeModel,
    adLoaderLogger: SmartAdsLogger? = null
) : AdLoader,
    NetworkAdLoaderListener {
    /**
     * This is read once, when the default logger is built, so changing it later doesn't rename
     * that logger. The tag wraps it in literal braces, giving {RegularLoader}.
     */
    override var loaderLogIdentifier = "RegularLoader"

    /**
     * Handlers
     */
    val onState: RegularAdLoaderState = RegularAdLoaderOnState(this)
    /**
     * One shared instance for each state, each bound to this loader; currentState always starts as
     * onState.
     */
    val loadingState: RegularAdLoaderState = RegularAdLoaderLoadingState(this)
    val adReadyState: RegularAdLoaderState = RegularAdLoaderAdReadyState(this)
    val pausedState: RegularAdLoaderState = RegularAdLoaderPausedState(this)
    val loadingPausedState: RegularAdLoaderState = RegularAdLoaderLoadingPausedState(this)
    val pausedWaitForRetry: RegularAdLoaderState = RegularAdLoaderPausedWaitForRetryState(this)
    val pausedReadyState: RegularAdLoaderState = RegularAdLoaderPausedReadyState(this)
    val waitForRetryState: RegularAdLoaderState = RegularAdLoaderWaitForRetryState(this)

    /**
     * Logs
     */
    var logger: SmartAdsLogger = adLoaderLogger ?: DefaultLogger(
        this::class.java.simpleName,
        adType.logValue,
        "{$loaderLogIdentifier}"
    )

    init {
        // An empty list makes construction fail with IllegalArgumentException before any listener
        // is registered.
        if (networkAds.isEmpty()) throw IllegalArgumentException("NetworkAd list must have at least one item")
    }

    /**
     * Stay null until a state assigns them.
     */
    var loadingNetworkAd: NetworkAd? = null
    var readyNetworkAd: NetworkAd? = null

    /**
     * Properties
     */
    var retryTimer = StateConsciousTimer(retryIntervalInSec * 1000L)
    /**
     * The retry interval above is turned into milliseconds with Long arithmetic; for example, 30 s
     * becomes 30000L.
     */
    var currentState: RegularAdLoaderState = onState

    init {
        setListeners()
    }

    /**
     * Whether a call has any effect depends on the state; states that don't handle it ignore it.
     */
    override fun fetch() {
        currentState.fetchAd()
    }

    override fun pause() {
        // The state name is logged before the call, because the call may switch to another state.
        logger.verbose("Pausing - [current state = ${currentState.name}]")
        currentState.pause()
    }

    override fun resume() {
        logger.verbose("Resuming - [current state = ${currentState.name}]")
        currentState.resume()
    }

    override fun destroy() {
        currentState.destroy()
    }

    override fun reset() {
        currentState.reset()
    }

    /**
     * NetworkAdLoaderListener methods
     */
    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        currentState.onAdReceived(networkAd)
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        // Only the error message is passed on to the state, not the error object.
        currentState.onAdFailedToLoad(networkAd, error.msg)
    }

    /**
     * Methods
     */
    private fun setListeners() {
        // Runs once, in init, over the list held at construction time.
        networkAds.forEach {
            it.adLoaderListener = this
        }
    }
}
