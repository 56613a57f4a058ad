package com.lormeren.smartads.adloader.interceptor

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Sits in front of an ad loader (see InterceptableAdLoader): told of each fetch and of the
 * loader's results.
 */
interface AdLoaderInterceptor {
    fun fetch(adLoader: AdLoader)
    fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod)
    fun onFailedToLoadAllTags()
    fun selfDestroy()
}
