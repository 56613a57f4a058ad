/*
 * Shows an AppLovin MAX banner. The banner type handler is the adaptive one when
 * AdTypeManager.adaptiveBanners is on and the fixed-height one otherwise; construction builds the
 * MaxAdView for the MAX part of the tag (NetworkTagDecoder), configures it and places it in the
 * activity's ad container. loadAd starts loading once per view; when the tag also names an Amazon
 * slot and Amazon is initialized, the first load of each cycle first asks Amazon for a banner bid
 * and passes the bid or its error to MAX. Like the AdMob banner, each paid event reports the ad as
 * opened and its revenue; clicks go to the viewer listener. reset rebuilds the view and loads it.
 */
package com.lormeren.smartads.adtype.standard.network

import android.graphics.RectF
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.maxAdRequestError
import com.lormeren.smartads.adtype.putOnMaxRequest
import com.lormeren.smartads.adtype.amazon.AmazonBidResult
import com.lormeren.smartads.adtype.amazon.AmazonBiddingManager
import com.lormeren.smartads.adtype.standard.network.amazon.AmazonStandardLoadAd
import com.lormeren.smartads.adtype.standard.network.bannertype.AppLovinMaxAdaptiveBannerHandler
import com.lormeren.smartads.adtype.standard.network.bannertype.AppLovinMaxBannerTypeHandler
import com.lormeren.smartads.adtype.standard.network.bannertype.AppLovinMaxStandardBannerHandler
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.AdLoadTimeTracker
import com.lormeren.smartads.helper.NetworkTagDecoder
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdProviderManager
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.math.BigDecimal

class AppLovinMaxStandardNetworkAd(
    level: Int,
    tag: String,
    viewerListener: NetworkAdViewerListener,
    placementName: String?
) : AbstractStandardNetworkAd(level, tag, NetworkModel.APPLOVIN, viewerListener, placementName),
    MaxAdViewAdListener, MaxAdRevenueListener {

    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue, this)
    private val tagLogger = DefaultLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue)
    private val networkTagDecoder = NetworkTagDecoder(tag, tagLogger)
    private val bannerTypeHandler: AppLovinMaxBannerTypeHandler =
        if (AdTypeManager.adaptiveBanners) AppLovinMaxAdaptiveBannerHandler(tagLogger) else AppLovinMaxStandardBannerHandler(tagLogger)
    private val amazonBiddingManager = AmazonBiddingManager(
        networkTagDecoder,
        AmazonBiddingManager.BiddingListener { onAmazonResponse(it) },
        tagLogger,
        AmazonStandardLoadAd(tagLogger, networkTagDecoder.amazonNetworkTag)
    )
    private var adView: MaxAdView? = null
    private var isAdReady: Boolean = false
    private var hasStartedLoading: Boolean = false

    init {
        logger.verbose("Creating AppLovinMaxStandardNetworkAd")
        createAd()
    }

    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = isAdReady

    override val view: View?
        get() = adView

    override val size: RectF
        get() = adView?.let { RectF(it.left.toFloat(), it.top.toFloat(), it.width.toFloat(), it.height.toFloat()) } ?: RectF()

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        requestAd()
    }

    override fun reset() {
        logger.verbose(LOG_RESET)
        selfDestroy()
        amazonBiddingManager.resetState()
        createAd()
        requestAd()
    }

    override fun selfDestroy() {
        logger.verbose(LOG_SELF_DESTROY)
        adView?.let {
            bannerTypeHandler.detachAdView(it)
            it.destroy()
        }
        adView = null
        isAdReady = false
        hasStartedLoading = false
    }

    private fun createAd() {
        adView = bannerTypeHandler.createAdView(networkTagDecoder.maxNetworkTag).also {
            bannerTypeHandler.configureAdView(it, this, this)
            bannerTypeHandler.attachAdView(it)
        }
    }

    private fun requestAd() {
        if (hasStartedLoading) return
        hasStartedLoading = true
        AdLoadTimeTracker.startAdLoadTime("banner")
        if (amazonBiddingManager.needsToRequestBid(NetworkAdProviderManager.isNetworkInitialized(NetworkModel.AMAZON))) {
            amazonBiddingManager.requestBid()
        } else {
            adView?.loadAd()
        }
    }

    /**
     * The bid, or the reason there is none, travels with the MAX request that follows.
     */
    private fun onAmazonResponse(result: AmazonBidResult) {
        result.putOnMaxRequest { key, value -> adView?.setLocalExtraParameter(key, value) }
        adView?.loadAd()
    }

    override fun onAdLoaded(ad: MaxAd) {
        AdLoadTimeTracker.stopAdLoadTime(ad.networkName, "banner", "applovin")
        isAdReady = true
        logger.verbose(LOG_LOADED, "[ad_network: ${ad.networkName}], [is_adaptive_enabled: ${AdTypeManager.adaptiveBanners}]")
        updateImpressionData(networkName = ad.networkName, adUnitId = ad.adUnitId)
        adLoaderListener?.onNetworkFinishLoadAd(this)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        logger.verbose(LOG_FAIL, "[error_code: ${error.code}], [error: ${error.message}]")
        adLoaderListener?.onNetworkFailedLoadAd(this, maxAdRequestError(error.code))
    }

    override fun onAdClicked(ad: MaxAd) {
        logger.verbose(LOG_CLICK)
        adViewerListener?.onNetworkAdClicked(this)
    }

    override fun onAdExpanded(ad: MaxAd) {
        logger.verbose(LOG_EXPANDED)
    }

    override fun onAdCollapsed(ad: MaxAd) {
        logger.verbose(LOG_COLLAPSED)
    }

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

    override fun onAdRevenuePaid(ad: MaxAd) {
        val revenue = BigDecimal(ad.revenue.toString())
        updateImpressionData(revenue, ad.networkName, ad.adUnitId, ad.format.label)
        logger.verbose(LOG_REVENUE, "[revenue: ${revenue.toPlainString()}], [ad_network: ${ad.networkName}], [placement: $placementName]")
        adViewerListener?.onNetworkAdOpened(this)
        adViewerListener?.onAdRevenuePaid(this)
    }
}
