/*
 * Serves AppLovin MAX interstitials through one MaxInterstitialAd, built from the MAX part of the
 * tag (NetworkTagDecoder). When the tag also names an Amazon slot and Amazon is initialized, the
 * first load of each cycle first asks Amazon for a bid (AmazonBiddingManager) and passes the bid
 * or its error to MAX before loading. Load results go to the loader listener; display, click,
 * hide, display failure and revenue go to the viewer listener. reset destroys the ad and builds a
 * new one for the next cycle.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adtype.amazon.AmazonAdLoader
import com.lormeren.smartads.adtype.maxAdRequestError
import com.lormeren.smartads.adtype.putOnMaxRequest
import com.lormeren.smartads.adtype.amazon.AmazonBidResult
import com.lormeren.smartads.adtype.amazon.AmazonBiddingManager
import com.lormeren.smartads.adtype.amazon.AmazonLoadAdListener
import com.lormeren.smartads.adtype.fullscreen.interstitial.network.amazon.AmazonInterstitialNetworkAd
import com.lormeren.smartads.entity.AdConfig
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.AdLoadTimeTracker
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.helper.NetworkTagDecoder
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdProviderManager
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.math.BigDecimal

/**
 * Acts as its own MAX ad and revenue listener: createAd attaches it to each new MaxInterstitialAd
 * and selfDestroy detaches it, so only the current ad reports here.
 */
internal class AppLovinMaxInterstitialNetworkAd(
    level: Int,
    tag: String,
    viewerListener: NetworkAdViewerListener,
    placementName: String
) : AbstractInterstitialNetworkAd(level, tag, NetworkModel.APPLOVIN, viewerListener, placementName),
    MaxAdListener, MaxAdRevenueListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)
    private val tagLogger = DefaultLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue)
    private val networkTagDecoder = NetworkTagDecoder(tag, tagLogger)
    /**
     * One Amazon interstitial is kept for the whole life of this object and is set up again before
     * each bid request.
     */
    private val amazonInterstitialAd = AmazonInterstitialNetworkAd()
    private val amazonBiddingManager = AmazonBiddingManager(
        networkTagDecoder,
        AmazonBiddingManager.BiddingListener { onAmazonResponse(it) },
        tagLogger,
        object : AmazonAdLoader {
            override fun loadAd(listener: AmazonLoadAdListener) {
                // Each bid load sets up the Amazon ad again with the listener the bidding manager
                // passes in and the Amazon part of the tag, or an empty tag when the decoder finds
                // none.
                amazonInterstitialAd.init(logger, networkTagDecoder.amazonNetworkTag ?: "", listener)
                amazonInterstitialAd.loadAdInterstitialAmazon()
            }
        }
    )
    /**
     * Null only between selfDestroy and the next createAd; every use goes through a safe call, so
     * calls in that gap do nothing.
     */
    private var interstitialAd: MaxInterstitialAd? = null

    init {
        logger.verbose("Creating AppLovinMaxInterstitialNetworkAd")
        // Built at construction, so loadAd and isLoaded work before the first reset.
        createAd()
    }

    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = interstitialAd?.isReady == true

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // The timer is stopped only in onAdLoaded, with the network MAX picked; a failed load
        // leaves it running.
        AdLoadTimeTracker.startAdLoadTime("interstitial")
        // When a bid is needed, the MAX load waits for onAmazonResponse, so the two branches are
        // exclusive and MAX is asked only once per loadAd.
        if (amazonBiddingManager.needsToRequestBid(NetworkAdProviderManager.isNetworkInitialized(NetworkModel.AMAZON))) {
            amazonBiddingManager.requestBid()
        } else {
            interstitialAd?.loadAd()
        }
    }

    override fun presentAd(config: AdConfig?) {
        val ad = interstitialAd
        // An ad that is missing or no longer ready is reported to the viewer as AD_EXPIRED instead
        // of being shown.
        if (ad != null && ad.isReady) {
            logger.verbose(LOG_PRESENT)
            ad.showAd(AppEngine.instance().activity)
        } else {
            adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(ImpressionMissReason.AD_EXPIRED, "Ad is not ready"))
        }
    }

    override fun reset() {
        logger.verbose(LOG_RESET)
        // The order matters: the old ad goes first, then the bidding state is cleared so the next
        // loadAd asks Amazon again, then a fresh ad is built.
        selfDestroy()
        amazonBiddingManager.resetState()
        createAd()
    }

    override fun selfDestroy() {
        logger.verbose(LOG_SELF_DESTROY)
        // Listeners are removed before destroy, so the destroyed ad's callbacks no longer reach
        // this object.
        interstitialAd?.setListener(null)
        interstitialAd?.setRevenueListener(null)
        interstitialAd?.destroy()
        interstitialAd = null
    }

    private fun createAd() {
        interstitialAd = MaxInterstitialAd(networkTagDecoder.maxNetworkTag).also {
            it.setListener(this)
            it.setRevenueListener(this)
        }
    }

    /**
     * The bid, or the reason there is none, travels with the MAX request that follows.
     */
    private fun onAmazonResponse(result: AmazonBidResult) {
        // The bid or error is set on whichever ad is current when the response arrives, and only
        // then is the load started.
        result.putOnMaxRequest { key, value -> interstitialAd?.setLocalExtraParameter(key, value) }
        interstitialAd?.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        AdLoadTimeTracker.stopAdLoadTime(ad.networkName, "interstitial", "applovin")
        logger.verbose(LOG_LOADED, "[ad_network: ${ad.networkName}]")
        // Records the network MAX chose and the ad unit; revenue is filled in later by
        // onAdRevenuePaid.
        updateImpressionData(networkName = ad.networkName, adUnitId = ad.adUnitId)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        logger.verbose(LOG_FAIL, "[error_code: ${error.code}], [error: ${error.message}]")
        // Code 204 becomes NO_FILL; any other code, say 42, becomes OTHER with the text "Error
        // code: 42".
        adLoaderListener?.onNetworkFailedLoadAd(this, maxAdRequestError(error.code))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        logger.verbose(LOG_SHOWN)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdHidden(ad: MaxAd) {
        logger.verbose(LOG_CLOSE)
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdClicked(ad: MaxAd) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    /**
     * Reported as AD_PRESENTATION_ERROR with the MAX message; unlike the other callbacks, nothing
     * is logged here.
     */
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        adViewerListener?.onNetworkAdError(
            this,
            NetworkAdPresentationError(ImpressionMissReason.AD_PRESENTATION_ERROR, "Failed to show ad: ${error.message}")
        )
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Going through the string keeps the printed double, so 0.0125 stays 0.0125 instead of the
        // long binary expansion of the double.
        val revenue = BigDecimal(ad.revenue.toString())
        // Impression data gets the revenue, network, unit and format label before the viewer
        // listener is told.
        updateImpressionData(revenue, ad.networkName, ad.adUnitId, ad.format.label)
        logger.verbose(LOG_REVENUE, "[revenue: ${revenue.toPlainString()}], [ad_network: ${ad.networkName}], [placement: $placementName]")
        adViewerListener?.onAdRevenuePaid(this)
    }
}
