/*
 * Wraps an AdMob InterstitialAd behind the AbstractInterstitialNetworkAd contract, with the
 * network model supplied by the caller and the class left open for subclassing. The SDK ad is
 * created during construction from the AdTypeManager activity, together with an inner listener.
 * That listener forwards load outcomes to the loader listener and display events to the viewer
 * listener. Failed loads are converted to NetworkAdRequestError according to the SDK error code.
 * Calling reset detaches the current ad and, when an activity is available, swaps in a freshly
 * built ad with a new listener.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network.googleAd

import android.app.Activity
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.AbstractInterstitialNetworkAd
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.OTHER
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The wrapper of interstitial for Google AdMob
 */
open class GoogleAdsInterstitialNetworkAd(
    level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    viewerListener: NetworkAdViewerListener
) : AbstractInterstitialNetworkAd(level, adUnitId, definedNetwork, viewerListener) {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    init {
        logger.verbose("Creating GoogleAdsInterstitial")
    }

    /**
     * The !! throws NullPointerException if AdTypeManager or its activity is null, so construction
     * needs an activity to be set first. This first ad uses the adUnitId constructor argument as
     * its unit id.
     */
    private var adInterstitial: InterstitialAd = createAd(
        AdTypeManager.instance?.activity!!,
        adUnitId, GoogleAdListenerAdapter()
    )

    override val isInitialized: Boolean
        get() = true

    /**
     * Reads the current SDK object, so after a reset that replaced the ad it stays false until the
     * new ad finishes loading.
     */
    override val isLoaded: Boolean
        get() = adInterstitial.isLoaded

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        adInterstitial.loadAd(GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest())
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        adInterstitial.show()
    }

    override fun reset() {
        logger.verbose("reset")
        // Clearing the listener first means callbacks from the discarded ad cannot reach this
        // wrapper's listeners. The replacement ad takes its unit id from definedTag.
        selfDestroy()
        AdTypeManager.instance?.activity?.let {
            adInterstitial = createAd(
                it, definedTag,
                GoogleAdListenerAdapter()
            )
        }
    }

    override fun selfDestroy() {
        logger.verbose("destroy")
        // Only the listener is cleared; the ad object is still referenced by adInterstitial until
        // reset replaces it.
        adInterstitial.adListener = null
    }

    private fun createAd(activity: Activity, adUnitId: String, listener: AdListener): InterstitialAd {
        val ad = InterstitialAd(activity)
        ad.adUnitId = adUnitId
        ad.adListener = listener
        return ad
    }

    private inner class GoogleAdListenerAdapter : AdListener() {

        override fun onAdLoaded() {
            logger.verbose(LOG_LOADED)
            // Both requestedNetwork and requestedTag are set and the mediation info is cleared
            // before the loader is notified, so the loader reads the updated values.
            requestedNetwork = MediationHelper.getInterstitialRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getInterstitialRequestedTag(definedTag)
            InterstitialMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this@GoogleAdsInterstitialNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
            // If adLoaderListener is null, the failure goes no further than the log.
            adLoaderListener?.onNetworkFailedLoadAd(this@GoogleAdsInterstitialNetworkAd, toAdRequestError(errorCode))
        }

        override fun onAdOpened() {
            logger.verbose(LOG_SHOWN)
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsInterstitialNetworkAd)
        }

        override fun onAdImpression() {
            // Impressions are only logged and not forwarded.
            logger.verbose("onAdImpression")
        }

        override fun onAdClosed() {
            logger.verbose(LOG_CLOSE)
            adViewerListener?.onNetworkAdClosed(this@GoogleAdsInterstitialNetworkAd)
        }

        override fun onAdLeftApplication() {
            logger.verbose(LOG_LEAVE_APPLICATION)
            // A user leaving the application is forwarded as a click.
            adViewerListener?.onNetworkAdClicked(this@GoogleAdsInterstitialNetworkAd)
        }
    }

    /**
     * Only these four codes are mapped. Any other code is reported to the loader as an OTHER
     * error.
     */
    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
        // Example: ERROR_CODE_NETWORK_ERROR gives OTHER with "Error code network error",
        // ERROR_CODE_NO_FILL gives type NO_FILL with message "NO_FILL", and code 42 gives OTHER
        // with "Could not parse errorCode: 42". Only no-fill gets a type of its own.
        return when (errorCode) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> NetworkAdRequestError(OTHER, "Error code internal error")
            AdRequest.ERROR_CODE_INVALID_REQUEST -> NetworkAdRequestError(OTHER, "Error code invalid request")
            AdRequest.ERROR_CODE_NETWORK_ERROR -> NetworkAdRequestError(OTHER, "Error code network error")
            AdRequest.ERROR_CODE_NO_FILL -> NetworkAdRequestError(NO_FILL, NO_FILL.name)
            else -> NetworkAdRequestError(OTHER, String.format("Could not parse errorCode: %s", errorCode))
        }
    }
}
