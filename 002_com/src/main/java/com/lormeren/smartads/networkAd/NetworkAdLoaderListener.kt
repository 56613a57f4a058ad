package com.lormeren.smartads.networkAd

/**
 * Told when a network ad finishes or fails loading.
 */
interface NetworkAdLoaderListener {
    fun onNetworkFinishLoadAd(networkAd: NetworkAd)
    fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError)
}
