/*
 * Entered from the ad-ready state on pause, or when a load completes while paused. Resuming only
 * switches the state back.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Paused with an ad ready.
 */
class RegularAdLoaderPausedReadyState(loader: RegularAdLoader) : AbstractRegularAdLoaderState(loader) {
    override val name: String = "PausedReady"

    override fun resume() {
        loader.currentState = loader.adReadyState
    }
}
