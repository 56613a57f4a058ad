/*
 * Wraps an interstitial NetworkAd so that it can be used as a rewarded ad. The wrapped ad is built
 * in init and again on reset, with this object set as its loader listener. Load, present, pause,
 * resume and destroy calls pass straight through to the wrapped ad. Its callbacks come back here
 * and are raised again to this object's own loader and viewer listeners, with this object as the
 * source. Two flags carry state between callbacks: one limits the mediation-info reset to once per
 * load, and the other tracks whether the ad opened before it closed.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedMediationInfo
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdConfig
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

import java.math.BigDecimal

/**
 * This NetworkAd class uses another NetworkAd instance of an Interstitial Ad Type to handle
 * one being used as a Rewarded Interstitial.
 */
class RewardedInterstitialAdapterNetworkAd(
    level: Int,
    adUnitId: String,

    definedAdNetwork: NetworkModel,
    val config: Map<String, String> = emptyMap(),

    adFormat: RewardedTypeModel,

    rewardedViewerListener: RewardNetworkAdViewerListener,

    placementName: String?

) : AbstractRewardedVideoNetworkAd(level, adUnitId, definedAdNetwork, rewardedViewerListener, placementName),
    NetworkAdLoaderListener, NetworkAdViewerListener, MaxAdRevenueListener {

    /**
     * Logs under the class's simple name and the REWARDED log value, whichever rewarded type this
     * instance adapts.
     */
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)

    /**
     * Holds the constructor's adFormat, so whichever interstitial-based type the factory chose
     * stays visible to callers.
     */
    override var rewardedType: RewardedTypeModel = adFormat

    /**
     * Replaced on every reset; the instance it replaces is destroyed and detached first.
     */
    private var interstitialAdapted: NetworkAd
    /**
     * Cleared by each loadAd and set by the first successful load callback, so
     * RewardedMediationInfo is reset at most once per load.
     */
    private var hasMediationInfoConfigured = false
    /**
     * Set when the ad opens and read then cleared when it closes, so it only reflects the current
     * showing.
     */
    private var hasVideoPlayed = false

    init {
        logger.verbose("Creating RewardedInterstitialAdapterNetworkAd")
        // Registers this object as the wrapped ad's loader listener, so its load results arrive in
        // onNetworkFinishLoadAd and onNetworkFailedLoadAd below.
        interstitialAdapted = createNetworkAd(this)
    }

    override val isLoaded: Boolean
        get() = interstitialAdapted.isLoaded

    override fun loadAd() {
        logger.verbose("loadAd")
        // Without a loader listener the forwarded load results would have no target, so the call
        // throws UnsupportedOperationException instead of starting a load.
        if (adLoaderListener != null) {
            hasMediationInfoConfigured = false
            interstitialAdapted.loadAd()

        } else {
            logger.error("No listener configured")
            throw UnsupportedOperationException("No loader listener configured.")
        }
    }

    override fun presentAd(config: AdConfig?) {
        logger.verbose("presentAd")
        // The AdConfig argument is not passed on; presentAd is called on the wrapped ad without
        // it.
        interstitialAdapted.presentAd()
    }

    override fun pause() {
        logger.verbose("pause")
        interstitialAdapted.pause()
    }

    override fun resume() {
        logger.verbose("resume")
        interstitialAdapted.resume()
    }

    override fun reset() {
        logger.verbose("reset")
        // The old instance is destroyed and its loader listener cleared before the field is
        // overwritten with a freshly built one.
        selfDestroy()
        interstitialAdapted = createNetworkAd(this)
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        interstitialAdapted.selfDestroy()
        interstitialAdapted.adLoaderListener = null
    }

    override val isInitialized: Boolean
        get() = true

    /**
     * Any exception from the mediation update or the listener is caught and logged here rather
     * than thrown back into the wrapped ad; if the update throws, the listener is not notified.
     */
    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        logger.verbose("onNetworkFinishLoadAd")
        try {
            updateMediationInfo()
            adLoaderListener?.onNetworkFinishLoadAd(this)
        } catch (e: Exception) {
            logger.error("Error loading ad - [errorMsg = ${e.message}]")
        }
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        logger.verbose("onRewardedFailedToLoad", "[Error code = ${error.type}] [ErrorMsg = ${error.msg}]")
        adLoaderListener?.onNetworkFailedLoadAd(this, error)
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("onRewardedOpened")
        adViewerListener?.onNetworkAdOpened(this)
        hasVideoPlayed = true
    }

    /**
     * A revenue callback from the wrapped ad is reported to the viewer listener as a reward.
     */
    override fun onAdRevenuePaid(networkAd: NetworkAd) {
        adViewerListener?.onNetworkAdRewarded(this)
    }

    /**
     * AppLovin - onAdRevenuePaid - MaxAdRevenueListener
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        // Building the BigDecimal from the string form keeps a revenue such as 0.0012 as exactly
        // 0.0012, rather than the long binary expansion that BigDecimal(Double) would give.
        val revenue = BigDecimal(ad.revenue.toString())
        val network = ad.networkName
        val adUnitId = ad.adUnitId
        val adFormat = ad.format.label
        updateImpressionData(revenue, network, adUnitId, adFormat)
        logger.verbose("onRewardedRevenue", "[revenue: ${revenue.toPlainString()}], " +
                "[ad_network: $network], [placement: $placementName]")
        // Paid revenue also counts as a reward for the viewer listener, after the impression data
        // is recorded.
        adViewerListener?.onNetworkAdRewarded(this)
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.verbose("onRewardedClosed")
        // If the ad opened since the last close, the viewer is told it closed; a close with no
        // prior open is reported as a reward instead. The flag is then cleared either way, so the
        // next showing starts from false.
        if (hasVideoPlayed) {
            adViewerListener?.onNetworkAdClosed(this)
        } else {
            adViewerListener?.onNetworkAdRewarded(this)
        }
        hasVideoPlayed = false
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.verbose("onAdLeftApplication")
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug("onNetworkAdError")
        adViewerListener?.onNetworkAdError(this, error)
    }

    private fun updateMediationInfo() {
        // Only the first successful load after loadAd resets RewardedMediationInfo; later calls in
        // the same load skip it.
        if (!hasMediationInfoConfigured) {
            hasMediationInfoConfigured = true
            logger.verbose("Updating mediation info")
            RewardedMediationInfo.reset()
        }
    }

    /**
     * Builds the wrapped ad and attaches the listener before returning it, so init and reset
     * always get an ad that is already wired.
     */
    private fun createNetworkAd(listener: NetworkAdLoaderListener) =
        retrieveNetworkAd().also { ad ->
            ad.adLoaderListener = listener
        }

    /**
     * A network not matched here throws UnsupportedAdNetworkException carrying the network's
     * jsonName and REWARDED_INTERSTITIAL.
     */
    private fun retrieveNetworkAd(): NetworkAd =
        when (definedNetwork) {
            else -> throw UnsupportedAdNetworkException(
                definedNetwork.jsonName, AdTypeModel.REWARDED_INTERSTITIAL
            )
        }

}
