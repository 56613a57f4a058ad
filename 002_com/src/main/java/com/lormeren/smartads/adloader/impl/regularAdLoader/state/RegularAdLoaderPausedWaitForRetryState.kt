package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Paused while waiting to retry; the retry timer is paused too and goes on when resumed.
 */
class RegularAdLoaderPausedWaitForRetryState(loader: RegularAdLoader) : AbstractRegularAdLoaderState(loader) {
    override val name: String = "PausedWaitForRetry"

    override fun resume() {
        loader.currentState = loader.waitForRetryState
        loader.retryTimer.resume()
    }
}
