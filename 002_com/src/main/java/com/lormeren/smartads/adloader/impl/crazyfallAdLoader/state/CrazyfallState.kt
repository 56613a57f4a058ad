/*
 * Events that every crazyfall state must handle; onRetryTimerFinished alone has a default that
 * does nothing.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAd

interface CrazyfallState {
    fun fetchAd()
    fun pause()
    fun resume()
    fun destroy()
    fun reset()
    fun onAdReceived(
        networkAd: NetworkAd,
        loadMethod: AdLoaderListener.LoadMethod
    )
    val name: String
    fun onRetryTimerFinished() {}
    fun onFailedToLoadAllTags()
}
