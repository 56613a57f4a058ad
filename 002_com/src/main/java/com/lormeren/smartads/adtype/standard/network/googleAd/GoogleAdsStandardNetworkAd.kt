/*
 * Adapts a Google Mobile Ads AdView to the standard banner contract of AbstractStandardNetworkAd.
 * The class is abstract, so a subclass supplies the network model that is passed on as
 * definedNetwork. The init block sizes the banner from the screen diagonal and creates a hidden
 * AdView tied to an inner AdListener. loadAd sends a request built by GoogleAdsNetworkAdUtils, and
 * the listener turns the SDK callbacks into loader events (finished, or failed with a mapped
 * error) and viewer events (opened, clicked, closed). reset puts a new AdView in place, so the
 * view property points to a different object afterwards.
 */
package com.lormeren.smartads.adtype.standard.network.googleAd

import android.app.Activity
import android.graphics.RectF
import android.view.View
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.adtype.standard.network.AbstractStandardNetworkAd
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.helper.ScreenMetrics
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.manager.googleAd.GoogleAdsNetworkAdUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

abstract class GoogleAdsStandardNetworkAd(
    level: Int,
    adUnitId: String,
    definedNetwork: NetworkModel,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level, adUnitId, definedNetwork, viewerListener) {

    /**
     * Fixed after init, and reset builds its replacement view with this same size.
     */
    private val adSize: AdSize
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    /**
     * Only onAdLoaded sets this to true and only reset sets it back to false; onAdFailedToLoad
     * leaves it unchanged.
     */
    private var isAdReady = false
    private var ad: AdView

    override val view: View
        get() = ad

    override val size: RectF
        get() = RectF(
            ad.left.toFloat(),
            ad.top.toFloat(),
            adSize.width.toFloat(),
            adSize.height.toFloat()
        )

    override val isLoaded: Boolean
        get() = isAdReady

    override val isInitialized: Boolean
        get() = true

    /**
     * Reads AdTypeManager.instance's activity twice with !!, so building this object before that
     * activity exists throws NullPointerException.
     */
    init {
        logger.verbose("Creating GoogleAdsStandardNetworkAd")
        adSize = findBetterBannerSize(AdTypeManager.instance?.activity!!)
        ad = createAd(
            AdTypeManager.instance?.activity!!,
            definedTag,
            adSize,
            GoogleStandardAdListenerAdapter()
        )
    }

    override fun loadAd() {
        logger.verbose("loadAd")
        // Calling this again on the same view sends another request, and isAdReady is not cleared
        // here, so it stays true from an earlier fill until reset.
        ad.loadAd(GoogleAdsNetworkAdUtils.createGoogleAdsAdRequest())
    }

    override fun pause() {
        ad.pause()
    }

    override fun resume() {
        ad.resume()
    }

    /**
     * Detaching and destroying the old view first means its callbacks no longer arrive here; the
     * new view gets its own listener instance and starts not ready.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        isAdReady = false
        ad = createAd(
            AdTypeManager.instance?.activity!!,
            definedTag,
            adSize,
            GoogleStandardAdListenerAdapter()
        )
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is cleared before destroy, so this object stops receiving callbacks from
        // the old view.
        ad.adListener = null
        ad.destroy()
    }

    private fun createAd(
        activity: Activity,
        tag: String,
        adSize: AdSize,
        listener: AdListener
    ): AdView {
        return AdView(activity).apply {
            adUnitId = tag
            // Here this.adSize is the AdView's property, while the bare adSize on the right is the
            // function parameter, which hides the class field inside this block.
            this.adSize = adSize
            visibility = View.GONE
            adListener = listener
        }
    }

    private fun findBetterBannerSize(activity: Activity): AdSize {
        // Works in whole inches after toInt cuts off the fraction: under 7 gives BANNER (5.5
        // becomes 5), 7 up to under 8 gives FULL_BANNER, and 8 or more gives LEADERBOARD (8.0
        // becomes 8).
        return when (ScreenMetrics.screenSizeInInches(activity).toInt()) {
            in 0 until 7 -> {
                AdSize.BANNER
            }
            in 7 until 8 -> {
                AdSize.FULL_BANNER
            }
            else -> {
                AdSize.LEADERBOARD
            }
        }
    }

    private inner class GoogleStandardAdListenerAdapter : AdListener() {
        override fun onAdLoaded() {
            logger.verbose("onAdLoaded")
            // The mediation records are kept before the ready flag and the callback: the requested
            // network and tag are stored first, then StandardMediationInfo is reset.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()
            isAdReady = true
            adLoaderListener?.onNetworkFinishLoadAd(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            // Unmapped error codes are reported as OTHER by toAdRequestError.
            logger.verbose("onAdFailedToLoad - [errorCode = $errorCode]")
            adLoaderListener?.onNetworkFailedLoadAd(
                this@GoogleAdsStandardNetworkAd,
                toAdRequestError(errorCode)
            )
        }

        override fun onAdOpened() {
            logger.verbose("onAdOpened")
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsStandardNetworkAd)
        }

        /**
         * This SDK event is passed to the viewer listener as a click.
         */
        override fun onAdLeftApplication() {
            logger.verbose("onAdLeftApplication")
            adViewerListener?.onNetworkAdClicked(
                this@GoogleAdsStandardNetworkAd
            )
        }

        override fun onAdClosed() {
            logger.verbose("onAdClosed")
            adViewerListener?.onNetworkAdClosed(this@GoogleAdsStandardNetworkAd)
        }

        override fun onAdImpression() {
            logger.verbose("onAdImpression")
        }

        override fun onAdClicked() {
            logger.verbose("onAdClicked")
            adViewerListener?.onNetworkAdOpened(this@GoogleAdsStandardNetworkAd)
        }
    }

    /**
     * NO_FILL is the only code that keeps its own type, and the other known codes become OTHER.
     * Any unlisted code also becomes OTHER.
     */
    private fun toAdRequestError(errorCode: Int) = when (errorCode) {
        AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
            NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code internal error")
        }
        AdRequest.ERROR_CODE_INVALID_REQUEST -> {
            NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code invalid request")
        }
        AdRequest.ERROR_CODE_NETWORK_ERROR -> {
            NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code network error")
        }
        AdRequest.ERROR_CODE_NO_FILL -> {
            NetworkAdRequestError(NetworkAdRequestErrorType.NO_FILL, NetworkAdRequestErrorType.NO_FILL.toString())
        }
        else -> NetworkAdRequestError(
            NetworkAdRequestErrorType.OTHER,
            String.format("Could not parse errorCode: %s", errorCode)
        )
    }
}
