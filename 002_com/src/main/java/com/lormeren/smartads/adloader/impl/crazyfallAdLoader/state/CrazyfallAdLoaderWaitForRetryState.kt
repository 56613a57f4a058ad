package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

/**
 * An ad is held; when the retry timer ends, the regular loader looks for a better one.
 */
class CrazyfallAdLoaderWaitForRetryState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "WaitForRetry"

    override fun pause() {
        crazyLoader.retryTimer.pause()
        crazyLoader.currentState = crazyLoader.pausedWaitForRetryState
    }

    override fun onRetryTimerFinished() {
        crazyLoader.currentState = crazyLoader.adReadyState
        crazyLoader.regularLoader.fetch()
    }
}
