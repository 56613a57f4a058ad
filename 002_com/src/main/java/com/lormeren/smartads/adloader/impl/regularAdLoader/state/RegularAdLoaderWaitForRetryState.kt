package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Every network failed; the retry timer runs and restarts the waterfall when it ends.
 */
class RegularAdLoaderWaitForRetryState(loader: RegularAdLoader) : AbstractRegularAdLoaderState(loader) {
    override val name: String = "WaitForRetry"

    override fun pause() {
        loader.retryTimer.pause()
        loader.currentState = loader.pausedWaitForRetry
    }
}
