/*
 * Serves AppLovin MAX rewarded ads through the shared MaxRewardedAd of the MAX part of the tag
 * (NetworkTagDecoder). When the tag also names an Amazon slot and Amazon is initialized, the first
 * load of each cycle first asks Amazon for a video bid (AmazonBiddingManager with
 * AmazonRewardedVideoNetworkAd) and passes the bid or its error to MAX before loading. The reward
 * callback marks the showing as rewarded, so its hiding is reported as a reward, or else as a
 * close. Revenue, clicks and display failures go to the viewer listener.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adtype.maxAdRequestError
import com.lormeren.smartads.adtype.putOnMaxRequest
import com.lormeren.smartads.adtype.amazon.AmazonBidResult
import com.lormeren.smartads.adtype.amazon.AmazonBiddingManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.network.amazon.AmazonRewardedVideoNetworkAd
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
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
import java.math.BigDecimal

/**
 * Acts as its own MAX rewarded and revenue listener: createAd attaches it and selfDestroy detaches
 * it. hasVideoPlayed links the reward callback to the hide callback.
 */
class AppLovinMaxRewardedVideoNetworkAd(
    level: Int,
    tag: String,
    rewardedViewerListener: RewardNetworkAdViewerListener,
    placementName: String?
) : AbstractRewardedVideoNetworkAd(level, tag, NetworkModel.APPLOVIN, rewardedViewerListener, placementName),
    MaxRewardedAdListener, MaxAdRevenueListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)
    private val tagLogger = DefaultLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue)
    private val networkTagDecoder = NetworkTagDecoder(tag, tagLogger)
    /**
     * The Amazon rewarded loader is built once, from the Amazon part of the tag, and serves every
     * bid request of this object.
     */
    private val amazonBiddingManager = AmazonBiddingManager(
        networkTagDecoder,
        AmazonBiddingManager.BiddingListener { onAmazonResponse(it) },
        tagLogger,
        AmazonRewardedVideoNetworkAd(tagLogger, networkTagDecoder.amazonNetworkTag)
    )
    /**
     * Comes from MaxRewardedAd.getInstance for the ad unit, so setting the listeners here replaces
     * any listener set earlier on that instance.
     */
    private var rewardedAd: MaxRewardedAd? = null

    /**
     * Set by the reward callback of the current showing and cleared when it is hidden.
     */
    private var hasVideoPlayed = false

    init {
        logger.verbose("Creating AppLovinMaxRewardedVideoNetworkAd")
        // Built at construction, so loadAd and isLoaded work before the first reset.
        createAd()
    }

    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = rewardedAd?.isReady == true

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // The timer is stopped only in onAdLoaded; a failed load leaves it running.
        AdLoadTimeTracker.startAdLoadTime("rewarded")
        // When a bid is needed, the MAX load waits for onAmazonResponse; otherwise MAX loads at
        // once, so each loadAd asks MAX only once.
        if (amazonBiddingManager.needsToRequestBid(NetworkAdProviderManager.isNetworkInitialized(NetworkModel.AMAZON))) {
            amazonBiddingManager.requestBid()
        } else {
            rewardedAd?.loadAd()
        }
    }

    override fun presentAd(config: AdConfig?) {
        val ad = rewardedAd
        // An ad that is missing or not ready is reported to the viewer as AD_EXPIRED and is not
        // shown.
        if (ad != null && ad.isReady) {
            logger.verbose(LOG_PRESENT)
            // Cleared before each showing, so a reward left over from a showing that never reached
            // onAdHidden cannot turn this close into a reward.
            hasVideoPlayed = false
            ad.showAd(AppEngine.instance().activity)
        } else {
            adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(ImpressionMissReason.AD_EXPIRED, "Ad is not ready"))
        }
    }

    override fun pause() {}

    override fun resume() {}

    override fun reset() {
        logger.verbose(LOG_RESET)
        selfDestroy()
        // The bidding state is cleared between destroy and create, so the next loadAd asks Amazon
        // for a new bid.
        amazonBiddingManager.resetState()
        createAd()
    }

    override fun selfDestroy() {
        logger.verbose(LOG_SELF_DESTROY)
        // Listeners are removed before destroy, so callbacks from the destroyed instance no longer
        // reach this object.
        rewardedAd?.setListener(null)
        rewardedAd?.setRevenueListener(null)
        rewardedAd?.destroy()
        rewardedAd = null
    }

    private fun createAd() {
        rewardedAd = MaxRewardedAd.getInstance(networkTagDecoder.maxNetworkTag).also {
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
        result.putOnMaxRequest { key, value -> rewardedAd?.setLocalExtraParameter(key, value) }
        rewardedAd?.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        AdLoadTimeTracker.stopAdLoadTime(ad.networkName, "rewarded", "applovin")
        logger.verbose(LOG_LOADED, "[ad_network: ${ad.networkName}]")
        // Records the network MAX chose and the ad unit; revenue comes later from onAdRevenuePaid.
        updateImpressionData(networkName = ad.networkName, adUnitId = ad.adUnitId)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        logger.verbose(LOG_LOAD_FAIL, "[error_code: ${error.code}], [error: ${error.message}]")
        // Code 204 becomes NO_FILL; any other code, say 42, becomes OTHER with "Error code: 42".
        adLoaderListener?.onNetworkFailedLoadAd(this, maxAdRequestError(error.code))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        logger.verbose(LOG_OPENED)
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        logger.verbose("onUserRewarded")
        // Only sets the flag; the reward is reported when the ad is hidden, not here.
        hasVideoPlayed = true
    }

    override fun onAdHidden(ad: MaxAd) {
        logger.verbose(LOG_CLOSED)
        // For example, a reward callback followed by a hide gives onNetworkAdRewarded, while a
        // hide with no reward callback gives onNetworkAdClosed; a showing never gets both.
        if (hasVideoPlayed) {
            adViewerListener?.onNetworkAdRewarded(this)
        } else {
            adViewerListener?.onNetworkAdClosed(this)
        }
        // Reset after reporting, so the next showing starts without a reward.
        hasVideoPlayed = false
    }

    override fun onAdClicked(ad: MaxAd) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        logger.verbose(LOG_DISPLAY_FAIL, "[error: ${error.message}]")
        // Reported as AD_PRESENTATION_ERROR carrying the MAX message.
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
