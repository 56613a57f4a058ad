/*
 * Wraps a Google Mobile Ads RewardedAd as a rewarded network ad. The constructor creates the ad
 * for the current activity. loadAd reports success or failure to adLoaderListener, and presentAd
 * shows the ad and forwards open, close, reward and show-failure events to adViewerListener. A
 * reward is not reported at the moment it is earned: onUserEarnedReward only sets hasVideoPlayed,
 * and the close callback then reports either a reward or a plain close. After a close or a failed
 * show, reset replaces the ad object, so loadAd must run again before the next presentAd.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdRequestError.NetworkAdRequestErrorType.OTHER
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobRewardedVideoNetworkAd(level: Int, adUnitId: String, rewardedViewerListener: RewardNetworkAdViewerListener) : AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.ADMOB, rewardedViewerListener) {

    private val logger: NetworkAdLogger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.REWARDED.logValue, this)

    /**
     * Always true, because this class needs no separate setup before loadAd.
     */
    override val isInitialized: Boolean
        get() = true

    private var rewardedAd: RewardedAd
    /**
     * Set by onUserEarnedReward, then read and cleared in onRewardedAdClosed; it decides whether
     * closing the ad counts as a reward.
     */
    private var hasVideoPlayed = false

    override val isLoaded: Boolean
        get() {
            // Reads the current RewardedAd, so right after reset this stays false until the new
            // object has been loaded.
            return this.rewardedAd.isLoaded
        }

    init {
        logger.verbose("Creating GoogleAdsRewarded")
        // Needs AdTypeManager to hold an activity; the !! throws if the manager or its activity is
        // null.
        this.rewardedAd = RewardedAd(AdTypeManager.instance?.activity!!, adUnitId)
    }

    override fun loadAd() {
        logger.verbose("loadAd")

        rewardedAd.loadAd(AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                logger.verbose("onRewardedAdLoaded")
                // Passes the network ad itself, not the callback object, so listeners can tell
                // which network finished.
                adLoaderListener?.onNetworkFinishLoadAd(this@AdMobRewardedVideoNetworkAd)
            }

            override fun onRewardedAdFailedToLoad(error: LoadAdError) {
                logger.verbose("onRewardedAdFailedToLoad")
                adLoaderListener?.onNetworkFailedLoadAd(this@AdMobRewardedVideoNetworkAd, NetworkAdRequestError(OTHER, error.message))
            }
        }
        )
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        rewardedAd.show(AdTypeManager.instance?.activity!!, object : RewardedAdCallback() {
            override fun onRewardedAdOpened() {
                logger.verbose("onRewardedAdOpened")
                adViewerListener?.onNetworkAdOpened(this@AdMobRewardedVideoNetworkAd)
            }

            override fun onRewardedAdClosed() {
                logger.verbose("onRewardedAdClosed")
                if (hasVideoPlayed) {
                    // The reward type and amount are sent as an empty string and 0, not the values
                    // from the RewardItem.
                    adViewerListener?.onNetworkAdRewarded(this@AdMobRewardedVideoNetworkAd, "", 0)
                } else {
                    adViewerListener?.onNetworkAdClosed(this@AdMobRewardedVideoNetworkAd)
                }
                // Cleared before reset so a later showing does not inherit a reward from this one.
                hasVideoPlayed = false
                reset()
            }

            override fun onUserEarnedReward(rewardItem: RewardItem) {
                logger.verbose("onUserEarnedReward")
                hasVideoPlayed = true
            }

            override fun onRewardedAdFailedToShow(adError: AdError?) {
                logger.verbose("onRewardedAdFailedToShow")
                adViewerListener?.onNetworkAdError(this@AdMobRewardedVideoNetworkAd, NetworkAdPresentationError(AD_ERROR, adError?.message))
                // A failed show also replaces the ad, so a new load is needed before trying again.
                reset()
            }
        })
    }

    override fun selfDestroy() {}

    override fun pause() {}

    override fun resume() {}

    override fun reset() {
        // The new ad is built with definedTag rather than the constructor's adUnitId, and it
        // starts unloaded.
        this.rewardedAd = RewardedAd(AdTypeManager.instance?.activity!!, definedTag)
    }
}
