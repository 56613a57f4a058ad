package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * A network of the waterfall is loading; a failure moves on to the network after the loading one
 * (the ad reporting may be the one an InterceptableNetworkAd of the waterfall wraps).
 */
class RegularAdLoaderLoadingState(loader: RegularAdLoader) : AbstractRegularAdLoaderState(loader) {
    override val name: String = "Loading"

    override fun onAdReceived(networkAd: NetworkAd) {
        adReady(networkAd, AdLoaderListener.LoadMethod.WATERFALL)
    }

    override fun onAdFailedToLoad(networkAd: NetworkAd, message: String?) {
        loader.logger.debug("Failed to load ($message)", networkAd)
        val next = nextNetwork(loader.loadingNetworkAd ?: networkAd)
        if (next != null) loadNetwork(next) else waitForRetry()
    }

    override fun pause() {
        loader.currentState = loader.loadingPausedState
    }
}
