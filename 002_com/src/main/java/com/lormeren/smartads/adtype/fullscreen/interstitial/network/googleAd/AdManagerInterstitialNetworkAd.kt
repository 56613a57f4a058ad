/*
 * Wraps a Google Ad Manager interstitial so the mediation layer can load, show and reset it
 * through the AbstractInterstitialNetworkAd contract. The SDK ad object is built during
 * construction against the activity held by AdTypeManager. An inner listener turns SDK callbacks
 * into calls on the loader and viewer listeners inherited from the base class. Load outcomes go to
 * the loader listener, with failures converted to NetworkAdRequestError values, while open, close
 * and leave-application events go to the viewer listener. Calling reset detaches the current ad's
 * listener and, when an activity is available, puts a freshly built ad in its place.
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
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

/**
 * The wrapper of interstitial for Google AdManager
 */
class AdManagerInterstitialNetworkAd(level: Int, adUnitId: String, viewerListener: NetworkAdViewerListener) : AbstractInterstitialNetworkAd(
    level, adUnitId,
    NetworkModel.AD_MANAGER, viewerListener
) {

    /**
     * Declared before the init block and the ad field so it is already set when they run, since
     * Kotlin runs property initializers and init blocks in declaration order.
     */
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    init {
        logger.verbose("Creating AdManagerInterstitial")
    }

    /**
     * Built during construction, so the !! throws NullPointerException if AdTypeManager has no
     * instance or no activity at that point. The unit id given to the SDK is definedTag, not the
     * adUnitId constructor argument.
     */
    private var publisherInterstitialAd: PublisherInterstitialAd = createAd(
        AdTypeManager.instance?.activity!!, definedTag,
        ListenerAdapter()
    )

    /**
     * Always true because the SDK ad object already exists once the constructor finishes.
     */
    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = publisherInterstitialAd.isLoaded

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        publisherInterstitialAd.loadAd(GoogleAdsNetworkAdUtils.createPublisherAdRequest())
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        publisherInterstitialAd.show()
    }

    override fun reset() {
        logger.verbose("reset")
        // Detaching the listener first keeps late callbacks from the discarded ad away from the
        // loader and viewer listeners. If no activity is available, the old ad is kept but stays
        // detached, so its events are no longer forwarded.
        selfDestroy()
        AdTypeManager.instance?.activity?.let {
            publisherInterstitialAd = createAd(
                it, definedTag,
                ListenerAdapter()
            )
        }
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        publisherInterstitialAd.adListener = null
    }

    private fun createAd(
        activity: Activity, adUnitId: String, listener: AdListener
    ): PublisherInterstitialAd {
        val ad = PublisherInterstitialAd(activity)
        ad.adUnitId = adUnitId
        ad.adListener = listener
        return ad
    }

    private inner class ListenerAdapter : AdListener() {

        override fun onAdLoaded() {
            logger.verbose(LOG_LOADED)
            // The requested network is recorded and the mediation info cleared before the loader
            // is notified, so the loader already sees these values when onNetworkFinishLoadAd
            // runs.
            requestedNetwork = MediationHelper.getInterstitialRequestedNetwork(definedNetwork)
            InterstitialMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this@AdManagerInterstitialNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
            // With no loader listener attached, the failure is only logged.
            adLoaderListener?.onNetworkFailedLoadAd(this@AdManagerInterstitialNetworkAd, toAdRequestError(errorCode))
        }

        override fun onAdOpened() {
            logger.verbose(LOG_SHOWN)
            adViewerListener?.onNetworkAdOpened(this@AdManagerInterstitialNetworkAd)
        }

        /**
         * Only logged; impressions are not passed to any listener.
         */
        override fun onAdImpression() {
            logger.verbose("onAdImpression")
        }

        override fun onAdClosed() {
            logger.verbose(LOG_CLOSE)
            adViewerListener?.onNetworkAdClosed(this@AdManagerInterstitialNetworkAd)
        }

        override fun onAdLeftApplication() {
            logger.verbose(LOG_LEAVE_APPLICATION)
            // Leaving the application is reported to the viewer as a click.
            adViewerListener?.onNetworkAdClicked(this@AdManagerInterstitialNetworkAd)
        }
    }

    /**
     * Only these four codes are mapped. Any other code is reported as an OTHER error.
     */
    private fun toAdRequestError(errorCode: Int): NetworkAdRequestError {
        // Example: ERROR_CODE_NO_FILL yields type NO_FILL with the message "NO_FILL" taken from
        // the enum name, and an unmapped code such as 42 yields OTHER with "Could not parse
        // errorCode: 42".
        return when (errorCode) {
            // Internal, invalid-request and network errors all share type OTHER, so only the
            // message tells them apart.
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> NetworkAdRequestError(
                OTHER,
                "Error code internal error"
            )
            AdRequest.ERROR_CODE_INVALID_REQUEST -> NetworkAdRequestError(
                OTHER,
                "Error code invalid request"
            )
            AdRequest.ERROR_CODE_NETWORK_ERROR -> NetworkAdRequestError(OTHER, "Error code network error")
            AdRequest.ERROR_CODE_NO_FILL -> NetworkAdRequestError(
                NO_FILL,
                NO_FILL.name
            )
            else -> NetworkAdRequestError(
                OTHER,
                String.format(
                    "Could not parse errorCode: %s", errorCode
                )
            )
        }
    }
}
