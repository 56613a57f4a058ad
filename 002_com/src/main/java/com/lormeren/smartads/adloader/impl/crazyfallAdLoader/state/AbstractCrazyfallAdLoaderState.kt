/*
 * Base state for the crazyfall loader: it gives no-op defaults that concrete states override, plus
 * shared teardown and ad-handling logic they reuse. When an ad arrives, handleOnAdReceived stores
 * it and notifies the listener. If any satisfaction policy holds, it stops in the best-ad state.
 * Otherwise it rebuilds the regular loader with only the networks before the ad's level, then
 * fetches at once (for a pre-loop cache hit) or starts the retry timer. Reset and destroy both
 * clear the regular loader, timer and current ad and return to onState; only destroy also drops
 * the listener.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.NetworkAd

abstract class AbstractCrazyfallAdLoaderState(val crazyLoader: CrazyfallAdLoader) : CrazyfallState {

    /**
     * Keeps the listener and rebuilds the regular loader over the full network list, because the
     * target passed is null.
     */
    override fun reset() {
        crazyLoader.run {
            logger.debug("Resetting $loaderLogIdentifier with all networks")
            internalDestroy()
            recreateRegularLoader(null)
        }
    }
    override fun fetchAd() {}
    override fun pause() {}
    override fun resume() {}

    /**
     * Passed straight to the listener; a state that doesn't override this never changes state on
     * total failure.
     */
    override fun onFailedToLoadAllTags() {
      crazyLoader.adLoaderListener?.onFailedToLoadAllTags()
    }

    override fun onAdReceived(
        networkAd: NetworkAd,
        loadMethod: AdLoaderListener.LoadMethod
    ) {}

    override fun destroy() {
        internalDestroy(true)
    }

    /**
     * currentAd must be set first, because recreateRegularLoader reads it to trim the network list
     * for the next round.
     */
    fun handleOnAdReceived(
        networkAd: NetworkAd,
        loadMethod: AdLoaderListener.LoadMethod
    ) {
        crazyLoader.currentAd = networkAd
        crazyLoader.adLoaderListener?.onAdLoaded(networkAd, loadMethod)

        // Every policy is checked, not just the first one, so the log reports all that were met.
        val satisfiedPolicies = crazyLoader.satisfactionPolicies.filter { it.isMet(networkAd) }
        if (satisfiedPolicies.isNotEmpty()) {
            crazyLoader.logger.debug("Stopping crazyfall. Policies met (${satisfiedPolicies.size}): ${satisfiedPolicies.map { it.description() }}", networkAd)
            crazyLoader.currentState = crazyLoader.bestAdReadyState
        } else {
            /*
            * An ad served from the pre-loop cache restarts the loader at once
            * instead of waiting for the retry timer.
            * */
            if (loadMethod == AdLoaderListener.LoadMethod.PRE_LOOP_CACHE) {
                crazyLoader.currentState = crazyLoader.adReadyState
                // The old regular loader is destroyed before its replacement is built, so two
                // loaders never run at once.
                crazyLoader.regularLoader.destroy()
                crazyLoader.logger.debug("Restarting loader immediately")
                recreateRegularLoader(crazyLoader.currentAd)
                crazyLoader.regularLoader.fetch()
            } else {
                crazyLoader.currentState = crazyLoader.waitForRetryState
                crazyLoader.regularLoader.destroy()
                recreateRegularLoader(crazyLoader.currentAd)
                waitForTry()
            }
        }
    }

    /**
     * The listener is set again on every call, and when the timer finishes it calls whichever
     * state is current at that moment, not the state that started the wait.
     */
    private fun waitForTry() {
        runOnUIThread {
            crazyLoader.run {
                retryTimer.reset()

                logger.debug("Waiting ${retryTimer.remainingToFinish / 1000} seconds before trying to load a better ad...")
                retryTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
                    override fun onTimerFinished() {
                        logger.verbose("Retry timer countdown finished")
                        currentState.onRetryTimerFinished()
                    }
                }
                retryTimer.resume()
            }
        }
    }

    /**
     * A null target keeps every network. Otherwise it keeps the first level entries; for example,
     * level 2 keeps indices 0 and 1. The flag passed on is true only when the target is null.
     */
    private fun recreateRegularLoader(targetNetwork: NetworkAd?) {
        crazyLoader.run {
            //If it wasn't the starting fetch, make sure to create a regular loader only with bigger networks
            val networks = targetNetwork?.let {
                networkAds.subList(0, it.level)
            } ?: networkAds

            createRegularLoader(networks, targetNetwork == null)
        }
    }

    /**
     * The listener is cleared only when resetListener is true, so reset keeps notifying the same
     * listener.
     */
    private fun internalDestroy(resetListener: Boolean = false) {
        crazyLoader.run {
            logger.debug("Destroying $loaderLogIdentifier")
            regularLoader.destroy()
            retryTimer.reset()
            currentState = onState
            currentAd = null
            if (resetListener) {
                adLoaderListener = null
            }
        }
    }
}
