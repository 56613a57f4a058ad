/*
 * Adapts a Unity Ads placement to the shared interstitial network-ad contract through the shared
 * UnityAdsRouter. Construction parses gameId and placement from the tag and registers this object
 * as the router's listener for that placement. Loading, availability and presentation are then all
 * handed to the router by placement id. The router replies through the UnityAdsRouterListener
 * methods, which forward to the loader and viewer listeners. No ad object is held here, so reset
 * and selfDestroy only log.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouter
import com.lormeren.smartads.networkAd.manager.unityAd.UnityAdsRouterListener

internal class UnityAdsInterstitialNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.UNITY_ADS, viewerListener), UnityAdsRouterListener {

    private val logger = NetworkAdLogger(this.javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    private var gameId: String? = null
    private var placementId: String? = null

    init {
        logger.verbose("Creating UnityAdsInterstitial")
        try {
            val queryString = URLHelper.decodeQueryString(definedTag)
            gameId = queryString["gameId"]
            placementId = queryString["placement"]
            // If the tag has no placement key, the !! throws and the catch logs it, so no listener
            // is registered. placementId then stays null and isInitialized is false.
            UnityAdsRouter.addListener(placementId!!, this)
        } catch (e: Exception) {
            logger.error("Could not decode definedTag correctly: $definedTag")
        }
    }

    private fun toNetworkAdRequestError(error: UnityAdsRouter.UnityRouterError, msg: String): NetworkAdRequestError {
        // Only a router LOAD_ERROR counts as NO_FILL. Every other router error becomes OTHER, and
        // the router's message is passed through unchanged.
        val type =
            if (error == UnityAdsRouter.UnityRouterError.LOAD_ERROR) NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
            else NetworkAdRequestError.NetworkAdRequestErrorType.OTHER

        return NetworkAdRequestError(type, msg)
    }

    override fun isInitialized(): Boolean {
        // gameId is only checked for presence here, and the router must also report its own
        // initialization.
        return UnityAdsRouter.isInitialized() && gameId != null && placementId != null
    }

    override fun isLoaded(): Boolean {
        // False when placementId is null. Otherwise availability is whatever the router reports
        // for that placement.
        return placementId?.let {
            UnityAdsRouter.isAdAvailable(it)
        } ?: run {
            false
        }
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // With no current activity the call returns without telling the viewer listener.
        val activity = AdTypeManager.instance?.activity ?: return
        UnityAdsRouter.presentAdForPlacement(activity, placementId!!)
    }

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // Requires placementId, so callers must check isInitialized first or the !! throws. The
        // result arrives later through onAdLoaded or onAdFailedToLoad.
        UnityAdsRouter.requestAdForPlacement(placementId!!)
    }

    override fun reset() {
        logger.verbose("reset - A UnityAds ad cannot be reset")
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
    }

    override fun onAdLoaded() {
        logger.verbose(LOG_LOADED)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(error: UnityAdsRouter.UnityRouterError, message: String) {
        logger.verbose(LOG_FAIL, "[error = $message]")
        adLoaderListener?.onNetworkFailedLoadAd(this, toNetworkAdRequestError(error, message))
    }

    override fun onAdOpened() {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdLeftApplication() {
        logger.verbose(LOG_LEAVE_APPLICATION)
        // Leaving the application is reported to the viewer as a click.
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdFailedToPresent(error: UnityAdsRouter.UnityRouterError, message: String) {
        logger.verbose(LOG_FAIL, "[error = $message]")
        adViewerListener?.onNetworkAdError(
            this,
            NetworkAdPresentationError(
                NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                message
            )
        )
    }
}
