/*
 * Wraps an Audience Network RewardedVideoAd. The class is its own listener and passes itself in
 * the load config, so load results, impression, click, completion and close all arrive through the
 * override methods at the end. Load success and errors go to adLoaderListener. Impression
 * (reported as opened), click, reward and close go to adViewerListener. Completion only sets
 * hasVideoPlayed; the close callback turns that into a reward or a plain close and calls reset,
 * which destroys the used ad and builds a new one that has to be loaded again.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.OTHER

class FANRewardedVideoNetworkAd(
        level: Int,
        adUnitId: String,
        rewardedViewerListener: RewardNetworkAdViewerListener
) : AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.AUDIENCE_NETWORK, rewardedViewerListener), RewardedVideoAdListener {

    private val logger: NetworkAdLogger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.REWARDED.logValue, this)

    override val isInitialized: Boolean
        get() = true

    private var rewardedVideoAd: RewardedVideoAd
    private var hasVideoPlayed = false

    override val isLoaded: Boolean
        get() = (rewardedVideoAd.isAdLoaded && !rewardedVideoAd.isAdInvalidated)

    init {
        logger.verbose("Creating FANRewardedVideo")
        rewardedVideoAd = RewardedVideoAd(AdTypeManager.instance?.activity!!, adUnitId)
    }

    override fun loadAd() {
        logger.verbose("loadAd")
        // The listener is attached through the config on every load, so each new ad object created
        // by reset also reports back here.
        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig().withAdListener(this).build()
        )
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        // Show gives no result here; its outcome arrives only through the listener methods below.
        rewardedVideoAd.show()
    }

    override fun pause() {
        logger.verbose("pause")
    }

    override fun resume() {
        logger.verbose("resume")
    }

    override fun reset() {
        logger.verbose("reset")
        // Destroys the used ad before replacing it; selfDestroy destroys it too but creates no new
        // one.
        rewardedVideoAd.destroy()
        rewardedVideoAd = RewardedVideoAd(AdTypeManager.instance?.activity!!, definedTag)
    }

    override fun selfDestroy() {
        // The log text is the same as in reset.
        logger.verbose("reset")
        rewardedVideoAd.destroy()
    }

    //REWARDED VIDEO AD LISTENER
    override fun onRewardedVideoClosed() {
        logger.verbose("onRewardedAdClosed")
        if (hasVideoPlayed) {
            // The reward type and amount are sent as an empty string and 0.
            adViewerListener?.onNetworkAdRewarded(this, "", 0)
        } else {
            adViewerListener?.onNetworkAdClosed(this)
        }
        // Cleared before reset so the next showing starts without a leftover reward.
        hasVideoPlayed = false
        reset()
    }

    override fun onAdClicked(ad: Ad?) {
        logger.verbose("onAdClicked")
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onRewardedVideoCompleted() {
        logger.verbose("onRewardedVideoCompleted")
        hasVideoPlayed = true
    }

    override fun onError(ad: Ad, error: AdError) {
        logger.verbose("onError")
        // Every error is reported as a load failure: the SDK's no-fill code maps to NO_FILL, any
        // other code maps to OTHER, and the SDK message is kept.
        val e = if (error.errorCode == AdError.NO_FILL_ERROR_CODE) {
            NetworkAdRequestError(NO_FILL, error.errorMessage)
        } else {
            NetworkAdRequestError(OTHER, error.errorMessage)
        }
        adLoaderListener?.onNetworkFailedLoadAd(this, e)
    }

    override fun onAdLoaded(ad: Ad?) {
        logger.verbose("onAdLoaded")
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onLoggingImpression(ad: Ad?) {
        logger.verbose("onLoggingImpression")
        // The impression callback is what reports the ad as opened.
        adViewerListener?.onNetworkAdOpened(this)
    }
}
