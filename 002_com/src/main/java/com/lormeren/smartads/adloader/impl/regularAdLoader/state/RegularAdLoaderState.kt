/*
 * The abstract base logs and ignores fetch, pause, resume and load results by default, so each
 * state overrides only what it handles.
 */
package com.lormeren.smartads.adloader.impl.regularAdLoader.state

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Events that every regular loader state handles.
 */
interface RegularAdLoaderState {
    val name: String
    fun fetchAd()
    fun pause()
    fun resume()
    fun destroy()
    fun reset()
    fun onAdReceived(networkAd: NetworkAd)
    fun onAdFailedToLoad(networkAd: NetworkAd, message: String?)
}
