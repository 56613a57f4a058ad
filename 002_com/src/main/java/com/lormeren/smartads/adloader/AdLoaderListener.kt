package com.lormeren.smartads.adloader

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Told when a loader has an ad, and how it got it, or when every tag of its waterfall failed.
 */
interface AdLoaderListener {
    fun onAdLoaded(networkAd: NetworkAd, loadMethod: LoadMethod)
    fun onFailedToLoadAllTags()

    enum class LoadMethod {
        /** The ad was already loaded when the fetch started. */
        PRE_LOOP_CACHE,
        /** The ad was loaded by walking the waterfall. */
        WATERFALL
    }
}
