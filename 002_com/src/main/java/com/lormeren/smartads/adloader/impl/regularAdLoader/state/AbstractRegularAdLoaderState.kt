/*
 * Base of the regular loader states. Events a state does not handle are logged and ignored.
 * Reset and destroy are the same in every state: the retry timer stops, the loading and ready
 * ads are forgotten and the loader goes back to its on state; destroy also lets go of the
 * listener and of the network ads' callbacks. The helpers walk the waterfall: loading starts at
 * the first network, each failure moves to the next one, and when none is left the loader waits
 * for the retry timer and starts again from the top.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.networkAd.NetworkAd

abstract class AbstractRegularAdLoaderState(val loader: RegularAdLoader) : RegularAdLoaderState {

    override fun fetchAd() = ignored("fetch")
    override fun pause() = ignored("pause")
    override fun resume() = ignored("resume")

    override fun onAdReceived(networkAd: NetworkAd) =
        ignored("ad received", networkAd)

    override fun onAdFailedToLoad(networkAd: NetworkAd, message: String?) =
        ignored("ad failed to load ($message)", networkAd)

    override fun reset() {
        loader.logger.debug("Resetting loader")
        stop()
    }

    override fun destroy() {
        loader.logger.debug("Destroying loader")
        stop()
        loader.adLoaderListener = null
        loader.networkAds.forEach { if (it.adLoaderListener === loader) it.adLoaderListener = null }
    }

    private fun stop() {
        loader.retryTimer.reset()
        loader.loadingNetworkAd = null
        loader.readyNetworkAd = null
        loader.currentState = loader.onState
    }

    protected fun ignored(event: String, networkAd: NetworkAd? = null) {
        loader.logger.verbose("Ignoring $event [state = $name]", networkAd)
    }

    /**
     * Starts loading the given network, or, with none given, the first one of the waterfall.
     */
    protected fun loadNetwork(networkAd: NetworkAd = loader.networkAds.first()) {
        loader.loadingNetworkAd = networkAd
        loader.currentState = loader.loadingState
        loader.logger.verbose("Loading", networkAd)
        try {
            networkAd.loadAd()
        } catch (e: UnsupportedOperationException) {
            loader.currentState.onAdFailedToLoad(networkAd, e.message)
        }
    }

    protected fun adReady(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        loader.loadingNetworkAd = null
        loader.readyNetworkAd = networkAd
        loader.currentState = loader.adReadyState
        loader.logger.debug("Ad ready", networkAd)
        loader.adLoaderListener?.onAdLoaded(networkAd, loadMethod)
    }

    /**
     * The network after the one that failed, or null when it was the last one.
     */
    protected fun nextNetwork(failedAd: NetworkAd): NetworkAd? {
        val index = loader.networkAds.indexOf(failedAd)
        return loader.networkAds.getOrNull(index + 1)
    }

    /**
     * Every network failed: waits for the retry timer, then starts the waterfall again.
     */
    protected fun waitForRetry() {
        loader.loadingNetworkAd = null
        loader.currentState = loader.waitForRetryState
        loader.retryTimer.reset()
        loader.retryTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                loader.retryTimer.reset()
                loader.currentState = loader.onState
                loader.currentState.fetchAd()
            }
        }
        loader.logger.debug("All networks failed. Retrying in ${loader.retryTimer.remainingToFinish / 1000} sec")
        loader.retryTimer.resume()
        loader.adLoaderListener?.onFailedToLoadAllTags()
    }
}
