/*
 * Connects MoPub rewarded video, reached through MoPubRewardedVideoRouter and keyed by the defined
 * tag, to the rewarded network-ad contract. loadAd requires a loader listener, clears the
 * mediation signal and subscribes this object to the router. The router then calls back with load
 * success or failure, and success records the requested network and tag once per load before
 * notifying the loader. During display, the completion callback only sets a flag; the close
 * callback reads it to report either a reward or a plain close, then clears it. selfDestroy
 * unsubscribes from the router.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network.mopub

import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.network.AbstractRewardedVideoNetworkAd
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.mopub.mobileads.MoPubErrorCode

/**
 * Implements the [RewardedVideoNetworkAd] for [MoPubRewardedVideoRouterListener]
 */
class MoPubRewardedVideoNetworkAd(level: Int, adUnitId: String,
                                  rewardedViewerListener: RewardNetworkAdViewerListener)
    : AbstractRewardedVideoNetworkAd(level, adUnitId, NetworkModel.MOPUB, rewardedViewerListener), MoPubRewardedVideoRouterListener
{
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)

    // Always true: nothing is checked here, and readiness comes only from the router through
    // isLoaded.
    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = MoPubRewardedVideoRouter.isReady(definedTag)

    /**
     * Used as a signal to set the requested values.
     * When switching to a new MediationInfo, reset this signal to false.
     */
    private var hasMediationInfoConfigured: Boolean = false

    /**
     * Checks if the ad has completed
     * This is needed because an ad might be closed without being completed by the user.
     */
    private var hasVideoPlayed = false

    init {
        logger.verbose("Creating MoPubRewardedVideoNetworkAd")
    }

    override fun loadAd() {
        // Fails at once with UnsupportedOperationException instead of starting a load whose result
        // no loader listener would receive.
        if (adLoaderListener == null) {
            logger.error("No listener configured")
            throw UnsupportedOperationException("No loader listener configured.")
        }

        // Cleared before each load so the next load success refreshes the requested network and
        // tag.
        resetMediationConfigSignal()
        logger.verbose("loadAd")

        MoPubRewardedVideoRouter.subscribeAndLoadRewardedVideo(definedTag, this)
    }

    override fun presentAd() {
        logger.verbose("presentAd")

        // A false result from the router is reported to the viewer as an AD_ERROR, and nothing is
        // shown.
        if (!MoPubRewardedVideoRouter.presentVideoAd(definedTag)) {
            logger.error("Rewarded video not found")
            adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(
                    NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                    "Rewarded video not found"))
        }
    }

    override fun pause() {
        logger.verbose("pause")
    }

    override fun resume() {
        logger.verbose("resume")
    }

    override fun reset() {
        logger.verbose("reset - A MoPub RewardedVideo ad cannot be reset")
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        MoPubRewardedVideoRouter.unsubscribe(definedTag)
    }

    override fun onRewardedVideoLoadSuccess() {
        logger.verbose("onRewardedVideoLoadSuccess")

        // Any exception from the mediation update or from the loader listener is logged and
        // swallowed, so it does not propagate back into the router's callback.
        try {
            updateMediationInfo()
            adLoaderListener?.onNetworkFinishLoadAd(this)
        } catch (e: Exception) {
            logger.error("Error running onRewardedVideoLoadSuccess - [errorMsg = ${e.message}]")
        }
    }

    override fun onRewardedVideoLoadFailure(errorCode: MoPubErrorCode) {
        logger.verbose("onRewardedVideoLoadFailure - [Error code = ${errorCode.name}] [errorMsg = $errorCode]")

        try {
            adLoaderListener?.onNetworkFailedLoadAd(this, toAdRequestError(errorCode))
        } catch (e: Exception) {
            logger.error("Error running onRewardedVideoLoadFailure - [errorMsg = ${e.message}]")
        }

    }

    override fun onRewardedVideoStarted() {
        logger.verbose("onRewardedVideoStarted")
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onRewardedVideoClicked() {
        logger.verbose("onRewardedVideoClicked")
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onRewardedVideoCompleted(rewardAmount: Int, rewardName: String) {
        logger.verbose("onRewardedVideoCompleted - [rewardName = $rewardName] [rewardAmount = $rewardAmount]")
        // Only marks completion; the reward is reported later in onRewardedVideoClosed, and the
        // reward name and amount given here are logged but not passed on.
        hasVideoPlayed = true

    }

    override fun onRewardedVideoClosed() {
        logger.verbose("onRewardedVideoClosed")

        // in case the ad has not completed
        if (!hasVideoPlayed) {
            adViewerListener?.onNetworkAdClosed(this)
        } else {
            // A completed video that is then closed is reported as a reward with null reward data
            // and amount 0, while an early close goes to onNetworkAdClosed above.
            adViewerListener?.onNetworkAdRewarded(this, null, 0)
        }

        // Cleared so that a later showing closed early is not rewarded because of this showing's
        // completion.
        hasVideoPlayed = false
    }

    override fun onRewardedVideoPlaybackError(errorCode: MoPubErrorCode) {
        logger.error("onRewardedVideoPlaybackError - [errorCode = ${errorCode.name}]")
        adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                errorCode.toString()))
    }

    private fun resetMediationConfigSignal() {
        hasMediationInfoConfigured = false
    }

    private fun updateMediationInfo() {
        // The body runs at most once per load: the first success after loadAd sets the flag, and
        // further success callbacks skip the update until loadAd clears it again.
        if (!hasMediationInfoConfigured) {
            hasMediationInfoConfigured = true
            requestedNetwork = MediationHelper.getRewardedRequestedNetwork(definedNetwork)
            requestedTag = MediationHelper.getRewardedRequestedTag(definedTag)

            logger.verbose("Updating mediation info")
            RewardedMediationInfo.reset()
        }
    }

    internal fun toAdRequestError(errorCode: MoPubErrorCode): NetworkAdRequestError {
        // Only NO_FILL maps to the NO_FILL type, with the fixed message "No Fill"; every other
        // code becomes OTHER and carries the code's string form.
        return if (errorCode == MoPubErrorCode.NO_FILL)
            NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, "No Fill")
        else NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, errorCode.toString())
    }
}
