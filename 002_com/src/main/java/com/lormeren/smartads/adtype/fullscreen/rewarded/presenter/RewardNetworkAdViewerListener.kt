/*
 * Adds the rewarded-only callbacks to NetworkAdViewerListener; RewardedPresenter implements them
 * and relays each one to its RewardedPresenterListener.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

/**
 * A listener class to be passed to NetworkAd for the reason of rewarding the user
 *
 * @see NetworkAdViewerListener
 */
interface RewardNetworkAdViewerListener : NetworkAdViewerListener {

    /**
     * Called when the user has completely seen the ad and should receive reward.
     *
     * @param networkAd the ad embedded in the network that called this method
     */
    fun onNetworkAdRewarded(networkAd: NetworkAd)

    /**
     * Signals that a network ad has loaded; RewardedPresenter passes it straight on to onAdReady.
     */
    fun setReadyNetworkAd(networkAd: NetworkAd)

}
