/*
 * Entered when the on state starts a fetch, the crazyfall loader waits here while its regular
 * loader walks the waterfall for a first ad. Received ads go to the base state's shared handler.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Fetching with no ad held yet.
 */
class CrazyfallAdLoaderEmptyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "Empty"

    /**
     * Pausing the regular loader means a failure while paused starts no further network.
     */
    override fun pause() {
        crazyLoader.regularLoader.pause()
        crazyLoader.currentState = crazyLoader.pausedState
    }

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        handleOnAdReceived(networkAd, loadMethod)
    }
}
