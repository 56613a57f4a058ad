/*
 * Adapts one ironSource instance to the rewarded network ad type through the shared
 * IronSourceRouter. The constructor reads instanceId from adUnitId and registers this object as
 * that instance's listener. loadAd and presentAd ask the router to request or show by that id, and
 * the router calls back through the listener methods. onAdRewarded only sets hasVideoPlayed, and
 * onAdClosed turns it into a reward or a plain close; reset and the other lifecycle methods do
 * nothing here.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouter
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouterListener

class IronSourceRewardedVideoNetworkAd(level: Int, adUnitId: String, rewardedViewerListener: RewardNetworkAdViewerListener) : AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.IRON_SOURCE, rewardedViewerListener), IronSourceRouterListener.RewardedListener {

    private val logger: NetworkAdLogger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.REWARDED.logValue, this)

    /**
     * Null until the constructor decodes it, and stays null if decoding fails.
     */
    private var instanceId: String? = null
    override val isInitialized: Boolean
        get() {
            // Needs both a decoded instance and router-wide initialization.
            return instanceId != null && IronSourceRouter.initialized
        }
    private var hasVideoPlayed = false

    override val isLoaded: Boolean
        get() {
            if (instanceId != null && IronSourceRouter.isRewardedReady(instanceId!!)) {
                return true
            }
            return false
        }

    init {
        logger.verbose("Creating IronSourceInterstitial")
        try {
            // Looks up the instanceId key in adUnitId decoded as a query string; if the key is
            // missing, the !! on the next line throws, the catch logs the error, and isInitialized
            // stays false.
            this.instanceId = URLHelper.decodeQueryString(adUnitId)["instanceId"]

            IronSourceRouter.addRewardedListener(instanceId!!, this)
        } catch (e: Exception) {
            logger.error("Could not decode definedTag correctly: $adUnitId")
        }
    }


    override fun loadAd() {
        logger.verbose("loadAd")
        // The !! throws when instanceId is null, the same case isInitialized reports as false.
        IronSourceRouter.requestRewarded(instanceId!!)
    }

    override fun presentAd() {
        logger.verbose("presentAd")
        IronSourceRouter.showRewarded(instanceId!!)
    }

    override fun selfDestroy() {}

    override fun pause() {}

    override fun resume() {}

    override fun reset() {}

    override fun onAdLoaded() {
        logger.verbose("onAdLoaded")
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdFailedToLoad(error: NetworkAdRequestError) {
        logger.verbose("onAdFailedToLoad", "[error = " + error.msg + "]")
        adLoaderListener?.onNetworkFailedLoadAd(this, error)
    }

    override fun onAdOpened() {
        logger.verbose("onAdOpened")
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onAdClosed() {
        logger.verbose("onAdClosed")
        if (hasVideoPlayed) {
            // The reward is sent with a null type and an amount of 0.
            adViewerListener?.onNetworkAdRewarded(this, null, 0)
        } else {
            adViewerListener?.onNetworkAdClosed(this)
        }
        // Cleared so the next showing cannot report a reward left over from this one.
        hasVideoPlayed = false
    }

    override fun onAdRewarded() {
        logger.verbose("onAdRewarded")
        hasVideoPlayed = true
    }

    override fun onAdLeftApplication() {
        logger.verbose("onAdLeftApplication")
        // Leaving the application is reported as a click.
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdShowFailed(message: String) {
        logger.verbose("onAdShowFailed")
        // A failed show reports an error but does not clear hasVideoPlayed.
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(AD_ERROR, message))
    }
}
