/*
 * Adapts a HyBid (PubNative) interstitial to the shared interstitial network-ad contract. The zone
 * is read once from the tag's query string at construction. loadAd builds a new
 * HyBidInterstitialAd on the current activity and routes its listener callbacks to the loader and
 * viewer listeners, and presentAd shows it. The single interstitial field is the only ad state.
 * internalDestroy releases and clears it on load failure, dismissal, failed presentation, reset
 * and self-destruction, so loadAd must run again before the next showing.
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
import com.mopub.mobileads.MoPubErrorCode

import java.io.UnsupportedEncodingException

import net.pubnative.lite.sdk.HyBid
import net.pubnative.lite.sdk.interstitial.HyBidInterstitialAd

internal class PubNativeInterstitialNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener) :
    AbstractInterstitialNetworkAd(level, adUnitId, NetworkModel.PUBNATIVE, viewerListener) {

    private var interstitial: HyBidInterstitialAd? = null
    internal val logger = NetworkAdLogger(this.javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    private var zoneId: String? = null

    init {
        logger.verbose("Creating PubNativeInterstitial")
        try {
            // decodeQueryString can throw UnsupportedEncodingException. If it does, or if the tag
            // has no zone key, zoneId stays null and isInitialized reports false.
            zoneId = URLHelper.decodeQueryString(definedTag)["zone"]
        } catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
        }
    }

    override fun isInitialized(): Boolean {
        return HyBid.isInitialized() && zoneId != null
    }

    override fun isLoaded(): Boolean {
        // False when no ad object exists, for example before loadAd or after internalDestroy has
        // cleared the field.
        return interstitial?.isReady ?: false
    }

    override fun loadAd() {
        // Without a current activity the call returns without creating an ad or notifying the
        // loader listener.
        val activity = AdTypeManager.instance?.activity ?: return
        logger.verbose(LOG_LOAD)
        // Each call assigns a newly created ad object to the field, and the load result arrives
        // later through this listener.
        interstitial = HyBidInterstitialAd(activity, "4", object : HyBidInterstitialAd.Listener {
            override fun onInterstitialLoaded() {
                logger.verbose(LOG_LOADED)
                adLoaderListener?.onNetworkFinishLoadAd(this@PubNativeInterstitialNetworkAd)
            }

            override fun onInterstitialLoadFailed(error: Throwable) {
                logger.verbose("$LOG_FAIL - [errorMsg = ${error.localizedMessage}]")
                // Every load failure is destroyed and reported as NO_FILL with an empty message,
                // whatever the throwable was. Its text reaches only the log.
                internalDestroy()
                val networkAdError = NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, "")
                adLoaderListener?.onNetworkFailedLoadAd(this@PubNativeInterstitialNetworkAd, networkAdError)
            }

            override fun onInterstitialImpression() {
                logger.verbose(LOG_SHOWN)
                adViewerListener?.onNetworkAdOpened(this@PubNativeInterstitialNetworkAd)
            }

            override fun onInterstitialDismissed() {
                logger.verbose(LOG_CLOSE)
                // The ad is destroyed before the listener is told, so isLoaded is already false
                // and another loadAd is needed.
                internalDestroy()
                adViewerListener?.onNetworkAdClosed(this@PubNativeInterstitialNetworkAd)
            }

            override fun onInterstitialClick() {
                logger.verbose(LOG_CLICK)
                adViewerListener?.onNetworkAdClicked(this@PubNativeInterstitialNetworkAd)
            }
        })
        interstitial!!.load()
    }

    override fun presentAd() {
        logger.verbose(LOG_PRESENT)
        // The run block runs when interstitial is null, meaning presentation was asked for without
        // an ad object. The viewer then gets AD_ERROR instead of an open.
        interstitial?.show() ?: run {
            internalDestroy()
            adViewerListener?.onNetworkAdError(this,
                NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR, "Pubnative presentation error"))
        }
    }

    override fun reset() {
        logger.verbose("reset")
        internalDestroy()    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        internalDestroy()
    }

    private fun toAdRequestError(errorCode: MoPubErrorCode?): NetworkAdRequestError {
        var type = NetworkAdRequestError.NetworkAdRequestErrorType.OTHER
        val message: String
        when (errorCode) {
            null -> message = "Unknown error"
            MoPubErrorCode.NO_FILL -> {
                type = NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
                message = "No Fill"
            }
            else -> message = errorCode.toString()
        }

        return NetworkAdRequestError(type, message)
    }

    internal fun internalDestroy() {
        // With a null field the call does nothing, so repeated calls from reset, selfDestroy and
        // the callbacks are harmless.
        interstitial?.destroy()
        interstitial = null
    }
}
