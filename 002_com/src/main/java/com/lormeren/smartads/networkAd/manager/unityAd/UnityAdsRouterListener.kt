/*
 * Callbacks UnityAdsRouter sends for one placement; onAdSkipped does nothing by default, so
 * implementers may omit it.
 */
package com.lormeren.smartads.networkAd.manager.unityAd

interface UnityAdsRouterListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: UnityAdsRouter.UnityRouterError, message: String)
    fun onAdOpened()
    fun onAdFailedToPresent(error: UnityAdsRouter.UnityRouterError, message: String)
    fun onAdClosed()
    fun onAdLeftApplication()
    fun onAdSkipped() {}
}
