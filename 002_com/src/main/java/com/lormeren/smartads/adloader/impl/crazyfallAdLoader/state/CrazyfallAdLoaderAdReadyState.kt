package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * An ad is held and the regular loader looks for a better one among the networks above it. A
 * failure of all of them is not passed on, since an ad is held; the regular loader retries by
 * itself.
 */
class CrazyfallAdLoaderAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "AdReady"

    override fun pause() {
        crazyLoader.regularLoader.pause()
        crazyLoader.currentState = crazyLoader.pausedAdReadyState
    }

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        handleOnAdReceived(networkAd, loadMethod)
    }

    override fun onFailedToLoadAllTags() {
        crazyLoader.logger.verbose("No better ad found", crazyLoader.currentAd)
    }
}
