/*
 * Starting state of the crazyfall loader. A fetch hands over to the empty state, and a pause moves
 * to the paused state after pausing the regular loader.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * No ad and no fetch yet: a fetch starts the regular loader over the whole waterfall.
 */
class CrazyfallAdLoaderOnState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "On"

    /**
     * The state switches before the fetch because the regular on state can report a cached ad
     * within this call, and that report should find the empty state.
     */
    override fun fetchAd() {
        crazyLoader.currentState = crazyLoader.emptyState
        crazyLoader.regularLoader.fetch()
    }

    override fun pause() {
        crazyLoader.regularLoader.pause()
        crazyLoader.currentState = crazyLoader.pausedState
    }

    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        handleOnAdReceived(networkAd, loadMethod)
    }
}
