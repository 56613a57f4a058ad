package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

/**
 * Paused after the retry timer ended: the look for a better ad starts when resumed.
 */
class CrazyfallAdLoaderPausedWaitForRetryFinishedState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "PausedWaitForRetryFinished"

    override fun resume() {
        crazyLoader.currentState = crazyLoader.adReadyState
        crazyLoader.regularLoader.fetch()
    }
}
