package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Paused with no ad held. An ad that still arrives is taken, and the loader stays paused.
 */
class CrazyfallAdLoaderPausedState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "Paused"

    override fun resume() {
        crazyLoader.currentState = crazyLoader.onState
        crazyLoader.regularLoader.resume()
    }

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        handleOnAdReceived(networkAd, loadMethod)
        crazyLoader.currentState.pause()
    }
}
