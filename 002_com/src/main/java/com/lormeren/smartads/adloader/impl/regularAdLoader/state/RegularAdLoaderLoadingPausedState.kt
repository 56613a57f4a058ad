package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Paused while a network was loading. Its ad is still taken; a failure starts no other network,
 * and the loader stays paused and idle.
 */
class RegularAdLoaderLoadingPausedState(loader: RegularAdLoader) : AbstractRegularAdLoaderState(loader) {
    override val name: String = "LoadingPaused"

    override fun resume() {
        loader.currentState = loader.loadingState
    }

    override fun onAdReceived(networkAd: NetworkAd) {
        adReady(networkAd, AdLoaderListener.LoadMethod.WATERFALL)
        loader.currentState = loader.pausedReadyState
    }

    override fun onAdFailedToLoad(networkAd: NetworkAd, message: String?) {
        loader.logger.debug("Failed to load while paused ($message)", networkAd)
        loader.loadingNetworkAd = null
        loader.currentState = loader.pausedState
    }
}
