/*
 * Callbacks that a viewer of a network ad receives on open, click, close, presentation error and
 * paid revenue, each passing the ad involved.
 */
package com.lormeren.smartads.networkAd

interface NetworkAdViewerListener {
    fun onNetworkAdOpened(networkAd: NetworkAd)
    fun onNetworkAdClicked(networkAd: NetworkAd)
    fun onNetworkAdClosed(networkAd: NetworkAd)
    fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError)
    fun onAdRevenuePaid(networkAd: NetworkAd)
}
