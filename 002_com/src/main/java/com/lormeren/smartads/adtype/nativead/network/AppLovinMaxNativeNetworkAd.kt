/*
 * Loads and presents one AppLovin MAX native ad for the mediation layer. loadAd starts a single
 * request through a MaxNativeAdLoader. On success, that request's listener stores the returned ad
 * and view, marks the ad ready and notifies the loader listener. presentAd then reports impression
 * data and passes the stored view to NativeAdLayoutHandler. Revenue and click callbacks go to the
 * viewer listener. The loader, ad, view and ready flag are shared state that resetState clears
 * together, and reset clears it and immediately requests again.
 */
package com.lormeren.smartads.adtype.nativead.network

import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.R
import com.lormeren.smartads.adtype.nativead.utils.NativeAdLayoutHandler
import com.lormeren.smartads.entity.AdConfig
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.nativead.NativeAdConfig
import com.lormeren.smartads.helper.AdLoadTimeTracker
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.helper.URLHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.util.UUID

/**
 * @suppress
 */
internal class AppLovinMaxNativeNetworkAd (level: Int,
                                           tag: String,
                                           viewerListener: NetworkAdViewerListener,
                                           placementName: String?) :
    AbstractNativeNetworkAd (level, tag, NetworkModel.APPLOVIN, viewerListener, placementName), MaxAdRevenueListener {

    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.NATIVE.logValue, this)

    init {
        logger.verbose("Creating AppLovinNativeAdNetworkAd")
    }

    /**
     * The ad unit id given to the loader is the "zone" entry of the decoded tag when there is one.
     * Otherwise it is the raw tag, which is also used when decoding throws.
     */
    private var adTag: String =
        try {
            URLHelper.decodeQueryString(definedTag)["zone"] as String? ?: definedTag
        }
        catch (e: UnsupportedEncodingException) {
            logger.error("Could not decode 'zone' correctly: $definedTag")
            definedTag
        }

    private var adLoader: MaxNativeAdLoader? = null
    private var adView: MaxNativeAdView? = null
    private var nativeAd: MaxAd? = null
    private val layoutHandler = NativeAdLayoutHandler()
    /**
     * Holds the id of the request whose callbacks are still accepted. A listener created with any
     * other id is stale and gets ignored.
     */
    private var currentRequestId: String? = null
    private var isAdReady: Boolean = false

    override val isInitialized: Boolean
        get() = true

    /**
     * Both checks are needed because resetState clears the flag and the ad, and only a successful
     * load sets them together.
     */
    override val isLoaded: Boolean
        get() = isAdReady && nativeAd != null

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        requestAd()
    }

    override fun presentAd(config: AdConfig?) {
        logger.verbose(LOG_PRESENT)

        // Either failure is reported as an expired-ad presentation error, and nothing is laid out.
        if (nativeAd == null) {
            adViewerListener?.onNetworkAdError(this, toAdExpiredError("Ad is null"))
            return
        }
        if (!isAdReady) {
            adViewerListener?.onNetworkAdError(this, toAdExpiredError("Ad is not ready"))
            return
        }

        // Going through toString keeps the printed decimal digits. A revenue of 0.1 becomes
        // BigDecimal 0.1 rather than the long binary expansion that BigDecimal(0.1) would give.
        val revenue = nativeAd?.run {
            BigDecimal(revenue.toString())
        }

        updateImpressionData(
            revenue = revenue,
            networkName = nativeAd?.networkName,
            adUnitId = nativeAd?.adUnitId,
            adFormat = nativeAd?.format?.label,
        )

        // Both casts must hold: the stored view must be a FrameLayout and the config a
        // NativeAdConfig. A null or different config throws at the cast.
        layoutHandler.apply(adView as FrameLayout, config as NativeAdConfig)
    }

    override fun reset() {
        logger.verbose(LOG_RESET)
        // The order matters because requestAd ignores calls while adLoader is set. Without
        // selfDestroy first, the new load would be skipped.
        selfDestroy()
        loadAd()
    }

    override fun selfDestroy() {
        logger.verbose(LOG_SELF_DESTROY)
        resetState()
    }

    /**
     * The loader calls this because createAdLoader registers this object as its revenue listener.
     * It refreshes the impression data from the paid ad, then reports the ad as opened and its
     * revenue as paid.
     */
    override fun onAdRevenuePaid(ad: MaxAd) {
        val revenue = BigDecimal(ad.revenue.toString())
        updateImpressionData(
            revenue = revenue,
            networkName = ad.networkName,
            adUnitId = ad.adUnitId,
            adFormat = ad.format.label,
        )

        logger.verbose(
            LOG_REVENUE,
            "[revenue: ${revenue.toPlainString()}], " +
                "[ad_network: ${ad.networkName}], [placement: $placementName]"
        )
        adViewerListener?.onNetworkAdOpened(this)
        adViewerListener?.onAdRevenuePaid(this)
    }

    private fun requestAd() {
        // adLoader also stays set after a successful load. So only one ad is held at a time, and
        // further loads wait for reset, selfDestroy or a load failure.
        if (adLoader != null) {
            logger.verbose("Ad is already loading. Ignoring request.")
            return
        }

        // Each request gets a fresh UUID so the listener can tell its own callbacks from those of
        // an abandoned request.
        val requestId = UUID.randomUUID().toString()
        currentRequestId = requestId

        AdLoadTimeTracker.startAdLoadTime("native")
        createAdLoader(requestId)
        adLoader?.loadAd(createNativeAdView())
    }

    private fun createAdLoader(requestId: String) {
        // Both the revenue and native ad listeners are attached here, before requestAd calls
        // loadAd.
        adLoader = MaxNativeAdLoader(adTag).also {
            it.setRevenueListener(this) }
        adLoader?.setNativeAdListener(
            NativeAdListener(requestId)
        )
    }

    private fun createNativeAdView(): MaxNativeAdView {
        // The binder maps view ids in native_ad_applovinmax to the title, body, icon, media,
        // call-to-action and options slots that the SDK fills.
        val binder = MaxNativeAdViewBinder.Builder(R.layout.native_ad_applovinmax)
            .setTitleTextViewId(R.id.title_text_view)
            .setBodyTextViewId(R.id.body_text_view)
            .setIconImageViewId(R.id.icon_image_view)
            .setMediaContentViewGroupId(R.id.media_view_container)
            .setCallToActionButtonId(R.id.cta_button)
            .setOptionsContentViewGroupId(R.id.ad_options_view)
            .build()
        // The view is built with the application context taken from the current activity, not with
        // the activity itself.
        return MaxNativeAdView(
            binder,
            AppEngine.instance().activity.applicationContext
        )
    }

    private inner class NativeAdListener(
        private val requestId: String
    ) : MaxNativeAdListener() {
        override fun onNativeAdLoaded(maxNativeAdView: MaxNativeAdView?, ad: MaxAd) {
            //Ignore callback if it was cancelled
            if (requestId != currentRequestId) {
                logger.verbose(
                    "Ad was loaded but ignored because the request was cancelled " +
                        "[ad_network: ${ad.networkName}]"
                )
                return
            }

            // Clearing the id makes any later callback carrying this request id count as stale.
            currentRequestId = null

            AdLoadTimeTracker.stopAdLoadTime(
                ad.networkName, "native", "applovin"
            )
            val revenue = BigDecimal(ad.revenue.toString())
            logger.verbose(
                LOG_LOADED,
                "[revenue: ${revenue.toPlainString()}], [ad_network: ${ad.networkName}]"
            )

            // Any ad still held is destroyed through the loader before the new one replaces it.
            adLoader?.destroy(nativeAd)
            nativeAd = ad
            adView = maxNativeAdView
            isAdReady = true

            adLoaderListener?.onNetworkFinishLoadAd(this@AppLovinMaxNativeNetworkAd)
        }

        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            // A failure tears down the loader, so a later loadAd can start a new request.
            resetState()
            adLoaderListener?.onNetworkFailedLoadAd(
                this@AppLovinMaxNativeNetworkAd,
                toAdRequestError(error.code)
            )
        }

        override fun onNativeAdClicked(nativeAd: MaxAd) {
            adViewerListener?.onNetworkAdClicked(this@AppLovinMaxNativeNetworkAd)
        }
    }

    /**
     * Detaches both listeners, destroys the held ad through the loader and removes the view from
     * its parent so it can be dropped. currentRequestId is left unchanged.
     */
    private fun resetState() {
        isAdReady = false
        adLoader?.setRevenueListener(null)
        adLoader?.setNativeAdListener(null)
        adLoader?.destroy(nativeAd)
        adLoader = null
        nativeAd = null
        if (adView?.parent is ViewGroup) {
            (adView?.parent as? ViewGroup)?.removeView(adView)
        }
        adView = null
    }

    private fun toAdExpiredError(message: String): NetworkAdPresentationError {
        return NetworkAdPresentationError(ImpressionMissReason.AD_EXPIRED, message)
    }

    /**
     * Maps MAX error codes: 204 becomes NO_FILL, -22 becomes OTHER with a not-initialized note,
     * and anything else, null included, becomes OTHER carrying the code.
     */
    private fun toAdRequestError(errorCode: Int?): NetworkAdRequestError {
        return when (errorCode) {
            204 -> NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL, "NO_FILL")
            -22 -> NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode - AppLovinSDK not initialized")
            else -> NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Error code: $errorCode")
        }
    }
}
