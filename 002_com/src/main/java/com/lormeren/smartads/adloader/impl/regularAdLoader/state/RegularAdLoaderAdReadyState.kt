package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * An ad is ready (readyNetworkAd); a reset makes the loader fetch anew.
 */
class RegularAdLoaderAdReadyState(loader: RegularAdLoader) : AbstractRegularAdLoaderState(loader) {
    override val name: String = "AdReady"

    override fun pause() {
        loader.currentState = loader.pausedReadyState
    }
}
