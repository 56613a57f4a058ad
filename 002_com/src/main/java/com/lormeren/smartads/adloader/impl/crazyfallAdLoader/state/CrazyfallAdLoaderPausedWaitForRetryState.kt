package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

/**
 * Paused while waiting to look for a better ad; the retry timer is paused too.
 */
class CrazyfallAdLoaderPausedWaitForRetryState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "PausedWaitForRetry"

    override fun resume() {
        crazyLoader.currentState = crazyLoader.waitForRetryState
        crazyLoader.retryTimer.resume()
    }

    override fun onRetryTimerFinished() {
        crazyLoader.currentState = crazyLoader.pausedWaitForRetryFinishedState
    }
}
