/*
 * Wraps a Google ad manager banner view (PublisherAdView) as a standard network ad for the
 * mediation layer. Construction picks a banner size from the screen diagonal and builds a hidden
 * view wired to an inner listener. loadAd sends a request, and the listener's callbacks set the
 * ready flag, record the requested network and tag, and pass load results to adLoaderListener and
 * view events to adViewerListener. reset destroys the current view and builds a new one with the
 * same size, so callers must read view again after a reset.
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
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

class AdManagerStandardNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level, adUnitId, NetworkModel.AD_MANAGER, viewerListener) {

    /**
     * Chosen once at construction and reused for every view that reset creates, so a reset never
     * checks the screen again.
     */
    private val adSize: AdSize
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    /**
     * Only the listener's onAdLoaded sets this to true, and only reset sets it back to false; a
     * failed load leaves it as it was.
     */
    private var isAdReady = false
    private var ad: PublisherAdView

    /**
     * Returns whichever view is current, and that changes after reset, so a caller still holding
     * an older reference has the destroyed view.
     */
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

    /**
     * Both calls need AdTypeManager.instance with a non-null activity; otherwise the !! throws
     * NullPointerException and the object is never built.
     */
    init {
        logger.verbose("Creating AdManagerStandardNetworkAd")
        adSize = findBetterBannerSize(AdTypeManager.instance?.activity!!)
        ad = createAd(
            AdTypeManager.instance?.activity!!, definedTag, adSize, ListenerAdapter()
        )
    }

    override val isInitialized: Boolean
        get() = true

    override fun loadAd() {
        logger.verbose("loadAd")
        ad.loadAd(GoogleAdsNetworkAdUtils.createPublisherAdRequest())
    }

    override fun pause() {
        ad.pause()
    }

    override fun resume() {
        ad.resume()
    }

    /**
     * The old view loses its listener and is destroyed before the flag is cleared, so late
     * callbacks from it no longer reach this object.
     */
    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
        isAdReady = false
        ad = createAd(
            AdTypeManager.instance?.activity!!, definedTag, adSize, ListenerAdapter()
        )
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        ad.adListener = null
        ad?.destroy()
    }

    private fun createAd(
        activity: Activity, tag: String, adSize: AdSize, listener: AdListener
    ): PublisherAdView {
        // The view starts as GONE, and nothing in this class makes it visible, so showing it is up
        // to whoever takes view.
        return PublisherAdView(activity).apply {
            adUnitId = tag
            setAdSizes(adSize)
            visibility = View.GONE
            adListener = listener
        }
    }

    /**
     * The diagonal is cut to whole inches by toInt before matching: 6.9 inches gives 6 and BANNER,
     * 7.5 gives 7 and FULL_BANNER, and 10.1 gives 10 and LEADERBOARD.
     */
    private fun findBetterBannerSize(activity: Activity): AdSize {
        return when (ScreenMetrics.screenSizeInInches(activity).toInt()) {
            in 0 until 7 -> AdSize.BANNER
            in 7 until 8 -> AdSize.FULL_BANNER
            else -> AdSize.LEADERBOARD
        }
    }

    private inner class ListenerAdapter : AdListener() {
        override fun onAdLoaded() {
            logger.verbose("onAdLoaded")
            // Records which network and tag produced this fill, looked up from the defined values
            // through MediationHelper, then clears the shared StandardMediationInfo.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()
            // The flag is set before the loader listener is told, so a listener that checks
            // isLoaded inside onNetworkFinishLoadAd already sees true.
            isAdReady = true
            adLoaderListener?.onNetworkFinishLoadAd(this@AdManagerStandardNetworkAd)
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            // An error code with no mapping is reported through toAdRequestError as OTHER.
            logger.verbose("onAdFailedToLoad - [errorCode = $errorCode]")
            adLoaderListener?.onNetworkFailedLoadAd(
                this@AdManagerStandardNetworkAd,
                toAdRequestError(errorCode)
            )
        }

        override fun onAdOpened() {
            logger.verbose("onAdOpened")
            adViewerListener?.onNetworkAdOpened(this@AdManagerStandardNetworkAd)
        }

        /**
         * Leaving the app is what gets reported to the viewer listener as a click.
         */
        override fun onAdLeftApplication() {
            logger.verbose("onAdLeftApplication")
            adViewerListener?.onNetworkAdClicked(this@AdManagerStandardNetworkAd)
        }

        override fun onAdClosed() {
            logger.verbose("onAdClosed")
            adViewerListener?.onNetworkAdClosed(this@AdManagerStandardNetworkAd)
        }

        override fun onAdImpression() {
            logger.verbose("onAdImpression")
        }

        override fun onAdClicked() {
            logger.verbose("onAdClicked")
            adViewerListener?.onNetworkAdOpened(this@AdManagerStandardNetworkAd)
        }

        /**
         * Only NO_FILL keeps its own type, and the other known codes collapse into OTHER. Unknown
         * codes also map to OTHER.
         */
        private fun toAdRequestError(errorCode: Int) = when (errorCode) {
            PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code internal error")
            }
            PublisherAdRequest.ERROR_CODE_INVALID_REQUEST -> {
                NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code invalid request")
            }
            PublisherAdRequest.ERROR_CODE_NETWORK_ERROR -> {
                NetworkAdRequestError(NetworkAdRequestErrorType.OTHER, "Error code network error")
            }
            PublisherAdRequest.ERROR_CODE_NO_FILL -> {
                NetworkAdRequestError(NetworkAdRequestErrorType.NO_FILL, NetworkAdRequestErrorType.NO_FILL.name)
            }
            else -> NetworkAdRequestError(
                NetworkAdRequestErrorType.OTHER,
                String.format("Could not parse errorCode: %s", errorCode)
            )
        }
    }
}
