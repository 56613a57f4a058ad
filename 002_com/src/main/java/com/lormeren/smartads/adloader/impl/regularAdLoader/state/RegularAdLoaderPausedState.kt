package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Paused while idle; resuming makes it idle again.
 */
class RegularAdLoaderPausedState(loader: RegularAdLoader) : AbstractRegularAdLoaderState(loader) {
    override val name: String = "Paused"

    override fun resume() {
        loader.currentState = loader.onState
    }
}
