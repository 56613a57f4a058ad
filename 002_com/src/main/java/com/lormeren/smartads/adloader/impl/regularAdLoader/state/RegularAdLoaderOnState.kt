package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader

/**
 * Idle. A fetch first looks for an ad that is already loaded (when the loader searches for
 * cached ads), else starts the waterfall.
 */
class RegularAdLoaderOnState(loader: RegularAdLoader) : AbstractRegularAdLoaderState(loader) {
    override val name: String = "On"

    override fun fetchAd() {
        val cachedAd = if (loader.searchForCachedAd) loader.networkAds.firstOrNull { it.isLoaded } else null
        if (cachedAd != null) {
            adReady(cachedAd, AdLoaderListener.LoadMethod.PRE_LOOP_CACHE)
        } else {
            loadNetwork()
        }
    }

    override fun pause() {
        loader.currentState = loader.pausedState
    }
}
