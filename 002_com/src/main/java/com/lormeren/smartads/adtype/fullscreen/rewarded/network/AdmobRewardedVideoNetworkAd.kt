/*
 * Serves AdMob rewarded ads through the SDK's RewardedAdPreloader, keyed by definedTag, the way
 * AdmobInterstitialNetworkAd serves interstitials: construction and loadAd start the preloader
 * once, and each preloaded ad notifies the loader listener; a later load answers with a buffered
 * ad. presentAd takes one ad from the buffer and shows it on the engine's current activity. The
 * earned-reward callback marks the showing as rewarded, so its dismissal is reported as a reward,
 * or else as a close. The paid event fills in revenue and reports the ad as opened. reset tears
 * the preloader down and starts it again.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import android.os.Handler
import android.os.Looper
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.isNullOrEmpty
import com.lormeren.smartads.common.loadCustomTargeting
import com.lormeren.smartads.configrepository.admob.AdmobConfigManager
import com.lormeren.smartads.entity.AdConfig
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.AdLoadTimeTracker
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdPreloader
import java.math.BigDecimal

class AdmobRewardedVideoNetworkAd(
    level: Int,
    tag: String,
    rewardedViewerListener: RewardNetworkAdViewerListener,
    placementName: String?
) : AbstractRewardedVideoNetworkAd(level, tag, NetworkModel.ADMOB, rewardedViewerListener, placementName) {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue, this)

    /**
     * Set by requestAd so that later loadAd calls do not restart the preloader; only selfDestroy
     * clears it.
     */
    private var hasStartedPreloading = false

    /**
     * Set when the user earns the reward during the current showing and cleared at its dismissal,
     * which it turns into a reward instead of a close.
     */
    private var hasVideoPlayed = false

    private val adListener = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            logger.verbose(LOG_CLOSED)
            if (hasVideoPlayed) {
                adViewerListener?.onNetworkAdRewarded(this@AdmobRewardedVideoNetworkAd)
            } else {
                adViewerListener?.onNetworkAdClosed(this@AdmobRewardedVideoNetworkAd)
            }
            hasVideoPlayed = false
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            logger.verbose(LOG_DISPLAY_FAIL, adError.message)
            adViewerListener?.onNetworkAdError(
                this@AdmobRewardedVideoNetworkAd,
                NetworkAdPresentationError(ImpressionMissReason.AD_PRESENTATION_ERROR, "Failed to show ad: ${adError.message}")
            )
        }

        override fun onAdClicked() {
            logger.verbose(LOG_CLICK)
            adViewerListener?.onNetworkAdClicked(this@AdmobRewardedVideoNetworkAd)
        }

        override fun onAdImpression() {
            logger.verbose(LOG_IMPRESSED, "[remaining_ads: $numAdsAvailable]")
        }
    }

    private inline val numAdsAvailable
        get() = RewardedAdPreloader.getNumAdsAvailable(definedTag)

    init {
        logger.verbose("Creating AdmobRewardedVideoNetworkAd")
        requestAd()
    }

    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = RewardedAdPreloader.isAdAvailable(definedTag)

    /**
     * The preloader refills its buffer by itself, so a load asked for while an ad is already
     * buffered answers with that ad (on the main thread, as the preloader would).
     */
    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        if (hasStartedPreloading && isLoaded) {
            Handler(Looper.getMainLooper()).post { adLoaderListener?.onNetworkFinishLoadAd(this) }
            return
        }
        requestAd()
    }

    override fun presentAd(config: AdConfig?) {
        logger.verbose(LOG_PRESENT, "[remaining_ads: $numAdsAvailable]")
        val ad = RewardedAdPreloader.pollAd(definedTag)
        if (ad == null) {
            adViewerListener?.onNetworkAdError(this, NetworkAdPresentationError(ImpressionMissReason.AD_EXPIRED, "Ad is not ready"))
            return
        }
        updateImpressionData(networkName = ad.responseInfo.getNetworkName(), adUnitId = ad.adUnitId)
        hasVideoPlayed = false
        ad.fullScreenContentCallback = adListener
        ad.onPaidEventListener = onAdRevenuePaid(ad)
        ad.show(AppEngine.instance().activity) {
            logger.verbose("onUserEarnedReward")
            hasVideoPlayed = true
        }
    }

    override fun pause() {}

    override fun resume() {}

    override fun reset() {
        logger.verbose(LOG_RESET)
        selfDestroy()
        loadAd()
    }

    override fun selfDestroy() {
        logger.verbose(LOG_SELF_DESTROY)
        hasStartedPreloading = false
        RewardedAdPreloader.destroy(definedTag)
    }

    private fun requestAd() {
        if (hasStartedPreloading) return

        hasStartedPreloading = true
        AdLoadTimeTracker.startAdLoadTime("rewarded")

        val preloadConfig = PreloadConfiguration.Builder(definedTag)
            .setBufferSize(AdmobConfigManager.config.rewarded.bufferSize)
            .setAdRequest(AdRequest.Builder().loadCustomTargeting(logger.logger).build())
            .build()

        RewardedAdPreloader.start(definedTag, preloadConfig, object : PreloadCallbackV2() {
            override fun onAdPreloaded(preloadId: String, responseInfo: ResponseInfo?) {
                val adNetworkName = responseInfo.getNetworkName()
                AdLoadTimeTracker.stopAdLoadTime(adNetworkName, "rewarded", "admob")
                logger.verbose(LOG_LOADED, "[remaining_ads: $numAdsAvailable], [ad_network: $adNetworkName]")
                adLoaderListener?.onNetworkFinishLoadAd(this@AdmobRewardedVideoNetworkAd)
            }

            override fun onAdFailedToPreload(preloadId: String, adError: AdError) {
                logger.verbose(LOG_LOAD_FAIL, "[error: ${adError.message}]")
            }
        })
    }

    private fun onAdRevenuePaid(ad: RewardedAd): OnPaidEventListener {
        val networkAd = this@AdmobRewardedVideoNetworkAd

        return OnPaidEventListener { adValue ->
            val adNetworkName = ad.responseInfo.getNetworkName()
            val revenue = BigDecimal((adValue.valueMicros / 1_000_000.0).toString())
            networkAd.updateImpressionData(revenue = revenue, networkName = adNetworkName, adUnitId = ad.adUnitId)
            logger.verbose(LOG_REVENUE, "[revenue: ${revenue.toPlainString()}], [ad_network: $adNetworkName], [placement: $placementName]")
            adViewerListener?.onNetworkAdOpened(networkAd)
            adViewerListener?.onAdRevenuePaid(networkAd)
        }
    }

    private fun ResponseInfo?.getNetworkName() = this?.loadedAdapterResponseInfo.getNetworkName()

    // Falls back to "Admob" when the adapter reports no ad source name
    private fun AdapterResponseInfo?.getNetworkName(): String {
        val adSourceName = this?.adSourceName
        return if (adSourceName.isNullOrEmpty()) "Admob" else adSourceName.toString()
    }
}
