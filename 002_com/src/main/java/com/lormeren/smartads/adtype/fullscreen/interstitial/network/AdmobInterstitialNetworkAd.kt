/*
 * Serves AdMob interstitials through the SDK's InterstitialAdPreloader, keyed by definedTag,
 * rather than holding a single loaded ad. Construction and loadAd start the preloader only once,
 * guarded by hasStartedPreloading, and each preloaded ad notifies the loader listener. presentAd
 * takes one ad from the buffer, attaches the full-screen and paid-event callbacks, and shows it on
 * the engine's current activity. Dismiss, click and show-failure events go to the viewer listener,
 * while the paid event fills in revenue and also reports the ad as opened. reset tears the
 * preloader down and starts it again.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.appengine.AppEngine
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
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdapterResponseInfo
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader
import com.google.android.gms.ads.preload.PreloadCallbackV2
import com.google.android.gms.ads.preload.PreloadConfiguration

import java.math.BigDecimal

internal class AdmobInterstitialNetworkAd(
    level: Int,
    tag: String,
    viewerListener: NetworkAdViewerListener,
    placementName: String?,
) : AbstractInterstitialNetworkAd(level, tag, NetworkModel.ADMOB, viewerListener, placementName) {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.INTERSTITIAL.logValue, this)

    /**
     * Set by requestAd so that loadAd calls after the one in init do not restart the preloader;
     * only selfDestroy clears it.
     */
    private var hasStartedPreloading = false

    /**
     * Attached to each polled ad just before show; a show failure reaches the viewer as a
     * presentation error whose details are the SDK message prefixed with "Failed to show ad: ".
     */
    private val adListener = object : FullScreenContentCallback() {
        override fun onAdShowedFullScreenContent() {
            // No-op.
        }

        override fun onAdDismissedFullScreenContent() {
            adViewerListener?.onNetworkAdClosed(this@AdmobInterstitialNetworkAd)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            adViewerListener?.onNetworkAdError(
                this@AdmobInterstitialNetworkAd,
                adError.message.toAdPresentationError()
            )
        }

        override fun onAdClicked() {
            adViewerListener?.onNetworkAdClicked(this@AdmobInterstitialNetworkAd)
        }

        // Impressions are only logged here; the viewer listener learns that the ad opened from the
        // paid-event listener instead.
        override fun onAdImpression() {
            logger.verbose(LOG_IMPRESSED, "[remaining_ads: $numAdsAvailable]")
        }
    }

    /**
     * Read fresh from the SDK on every access and used only in log lines.
     */
    private inline val numAdsAvailable
        get() = InterstitialAdPreloader.getNumAdsAvailable(definedTag)

    init {
        logger.verbose("Creating AdmobInterstitialNetworkAd")
        // Preloading starts as soon as the object exists, so the factory's create call already
        // begins loading ads.
        requestAd()
    }

    override val isInitialized: Boolean
        get() = true

    /**
     * True when at least one preloaded ad is buffered for definedTag, not when this object holds a
     * specific ad.
     */
    override val isLoaded: Boolean
        get() = InterstitialAdPreloader.isAdAvailable(definedTag)

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        requestAd()
    }

    override fun presentAd(config: AdConfig?) {
        if (isLoaded) {
            logger.verbose(LOG_PRESENT, "[remaining_ads: $numAdsAvailable]")
            // If pollAd returns null even though isLoaded was true, the viewer gets AD_EXPIRED
            // with details "Ad is null". Impression data set here carries only the network and ad
            // unit; the price is added later by the paid-event listener.
            InterstitialAdPreloader.pollAd(definedTag)?.apply {
                updateImpressionData(
                    networkName = getNetworkName(),
                    adUnitId = adUnitId
                )

                fullScreenContentCallback = adListener
                onPaidEventListener = onAdRevenuePaid(this)
                show(AppEngine.instance().activity)
            } ?: adViewerListener?.onNetworkAdError(this, "Ad is null".toAdExpiredError())
        } else {
            // With nothing buffered, this is reported as AD_EXPIRED, not as a presentation error.
            adViewerListener?.onNetworkAdError(this, "Ad is not ready".toAdExpiredError())
        }
    }

    override fun reset() {
        logger.verbose(LOG_RESET)
        // selfDestroy must run first because it clears hasStartedPreloading; otherwise loadAd
        // would return without starting a new preloader.
        selfDestroy()
        loadAd()
    }

    override fun selfDestroy() {
        logger.verbose(LOG_SELF_DESTROY)
        hasStartedPreloading = false
        // With the flag cleared, the next requestAd builds a fresh preload configuration from the
        // current config.
        InterstitialAdPreloader.destroy(definedTag)
    }

    private fun requestAd() {
        if (hasStartedPreloading) return

        hasStartedPreloading = true
        // Load timing starts only when preloading really starts, and onAdPreloaded stops it using
        // the resolved network name.
        AdLoadTimeTracker.startAdLoadTime("interstitial")

        // The buffer size is read from the AdMob config at start time, so a config change takes
        // effect only after reset, or after selfDestroy followed by loadAd.
        val preloadConfig = PreloadConfiguration.Builder(definedTag)
            .setBufferSize(AdmobConfigManager.config.interstitial.bufferSize)
            .setAdRequest(AdRequest.Builder().loadCustomTargeting(logger.logger).build())
            .build()

        InterstitialAdPreloader.start(definedTag, preloadConfig, object : PreloadCallbackV2() {
            override fun onAdPreloaded(preloadId: String, responseInfo: ResponseInfo?) {
                val adNetworkName = responseInfo.getNetworkName()
                AdLoadTimeTracker.stopAdLoadTime(
                    adNetworkName,
                    "interstitial",
                    "admob"
                )
                logger.verbose(LOG_LOADED, "[remaining_ads: $numAdsAvailable], [ad_network: $adNetworkName]")
                // This fires for every preloaded ad, so the loader listener can be called several
                // times, once for each buffered ad.
                adLoaderListener?.onNetworkFinishLoadAd(this@AdmobInterstitialNetworkAd)
            }

            // Preload failures and exhaustion are not forwarded, so the loader listener only hears
            // about successes.
            override fun onAdFailedToPreload(preloadId: String, adError: AdError) {
                // No-op.
            }

            override fun onAdsExhausted(preloadId: String) {
                // No-op.
            }
        })
    }

    private fun onAdRevenuePaid(ad: InterstitialAd): OnPaidEventListener {
        val networkAd = this@AdmobInterstitialNetworkAd

        return OnPaidEventListener { adValue ->
            val adNetworkName = ad.getNetworkName()
            // Converts micros to currency units through the double's string form. For example,
            // 1500 micros gives "0.0015", and BigDecimal("0.0015") is exactly 0.0015 rather than
            // the binary expansion that BigDecimal(double) would produce.
            val revenue = BigDecimal((adValue.valueMicros / 1_000_000.0).toString())

            networkAd.updateImpressionData(
                revenue = revenue,
                networkName = adNetworkName,
                adUnitId = ad.adUnitId
            )

            logger.verbose(
                LOG_REVENUE, "[remaining_ads: $numAdsAvailable], " +
                    "[revenue: ${revenue.toPlainString()}], " +
                    "[ad_network: $adNetworkName], " +
                    "[placement: $placementName]"
            )

            // Opened is reported here together with revenue, so it depends on a paid event
            // arriving after show.
            adViewerListener?.onNetworkAdOpened(networkAd)
            adViewerListener?.onAdRevenuePaid(networkAd)
        }
    }

    /**
     * A null at any step from ResponseInfo to the adapter info ends in the "Admob" fallback below.
     */
    private fun ResponseInfo?.getNetworkName() = this?.loadedAdapterResponseInfo.getNetworkName()

    private fun InterstitialAd.getNetworkName() = responseInfo.getNetworkName()

    // Falls back to "Admob" when the adapter reports no ad source name
    private fun AdapterResponseInfo?.getNetworkName(): String {
        val adSourceName = this?.adSourceName
        return if (adSourceName.isNullOrEmpty()) "Admob" else adSourceName.toString()
    }

    private fun String.toAdExpiredError() = NetworkAdPresentationError(
        ImpressionMissReason.AD_EXPIRED,
        this
    )

    private fun String.toAdPresentationError() = NetworkAdPresentationError(
        ImpressionMissReason.AD_PRESENTATION_ERROR,
        "Failed to show ad: $this"
    )
}
