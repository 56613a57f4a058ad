/*
 * Connects the Unity Ads router to the rewarded network-ad contract. Construction reads the
 * configured tag to get a game id and a placement id, then registers this object with the router
 * under that placement. Loading and presenting are passed to the router by placement id. The
 * router's callbacks become loader-listener results (finished, or failed with a mapped error type)
 * and viewer-listener events. A close is reported as a reward with no name and amount 0, while a
 * skip is reported only as a close. Most operations depend on init having decoded the placement id
 * first.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouterListener

/**
 * Implements the [RewardedVideoNetworkAd] for [UnityAdsRouterListener]
 */
class UnityAdsRewardedVideoNetworkAd(level: Int, adUnitId: String,
                                     rewardedViewerListener: RewardNetworkAdViewerListener)
    : AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.UNITY_ADS, rewardedViewerListener), UnityAdsRouterListener
{
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)

    private var gameId: String? = null
    private var placementId: String? = null

    // Ready only when the shared router reports it is initialized and init decoded both keys; a
    // tag lacking either key leaves this false.
    override val isInitialized: Boolean
        get() = (UnityAdsRouter.isInitialized && gameId != null && placementId != null)

    override val isLoaded: Boolean
        get() = placementId != null && UnityAdsRouter.isAdAvailable(placementId!!)

    init {
        logger.verbose("Creating UnityAdsRewarded")

        try {
            // definedTag is parsed as a URL query string, and the keys gameId and placement supply
            // the two ids. If placement is absent, the !! below throws, the catch only logs, and
            // the listener is never registered.
            val params = URLHelper.decodeQueryString(definedTag)
            gameId = params["gameId"]
            placementId = params["placement"]

            UnityAdsRouter.addListener(placementId!!, this)

        } catch (e: Exception) {
            logger.error("Could not decode definedTag correctly: $definedTag")
        }


    }

    override fun loadAd() {
        logger.verbose("loadAd")
        // Depends on placementId having been decoded in init; the router later answers through
        // onAdLoaded or onAdFailedToLoad.
        UnityAdsRouter.requestAdForPlacement(placementId!!)
    }

    override fun pause() {

    }

    override fun resume() {

    }

    override fun presentAd() {
        logger.verbose("presentAd")
        // Shows the ad on the activity held by the AdTypeManager singleton, which must exist at
        // this point.
        UnityAdsRouter.presentAdForPlacement(AdTypeManager.instance!!.activity, placementId!!)
    }

    override fun reset() {
        logger.verbose("reset - A UnityAds ad cannot be reset")
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
    }

    override fun onAdLoaded() {
        logger.verbose("onAdLoaded")
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(error: UnityAdsRouter.UnityRouterError, message: String) {
        logger.verbose("onAdFailedToLoad", "[error = $message]")
        adLoaderListener?.onNetworkFailedLoadAd(this, toNetworkAdRequestError(error, message))
    }

    override fun onAdOpened() {
        logger.verbose("onAdOpened")
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        logger.verbose("onAdClosed")
        // Closing is treated as a finished view, so the reward is reported here with no reward
        // name and an amount of 0.
        adViewerListener?.onNetworkAdRewarded(this, null, 0)
    }

    override fun onAdLeftApplication() {
        logger.verbose("onAdLeftApplication")
        adViewerListener?.onNetworkAdClicked(this)
    }

    /**
     * No reward is given so onNetworkAdClosed is called instead
     */
    override fun onAdSkipped() {
        logger.verbose("onAdSkipped")
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdFailedToPresent(error: UnityAdsRouter.UnityRouterError, message: String) {
        logger.verbose("onAdFailedToPresent", "[error = $message]")
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, message))
    }

    private fun toNetworkAdRequestError(error: UnityAdsRouter.UnityRouterError, msg: String): NetworkAdRequestError {
        // Only LOAD_ERROR is treated as no fill; any other router error becomes OTHER, and the
        // router's message is kept in both cases.
        val type = when(error) {
            UnityAdsRouter.UnityRouterError.LOAD_ERROR -> NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
            else -> NetworkAdRequestError.NetworkAdRequestErrorType.OTHER
        }

        return NetworkAdRequestError(type, msg)
    }
}
