/*
 * Wraps the Google Mobile Ads native ad loader as one network ad for the mediation layer. loadAd
 * and reset start a request tagged with a random id. The AdLoader callbacks then either store the
 * loaded NativeAd and tell the loader listener, or clear state and report a mapped request error.
 * presentAd inflates a layout, binds the ad's assets into a NativeAdView and registers the ad on
 * it, and paid events push revenue into impression data and the viewer listener. The fields
 * nativeAd, adView, adLoader, currentRequestId and isAdReady are shared by these paths and are
 * cleared together by resetState.
 */
package com.lormeren.smartads.adtype.nativead.network

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import coil.Coil
import coil.request.ImageRequest

import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.R
import com.lormeren.smartads.adtype.nativead.utils.NativeAdLayoutHandler
import com.lormeren.smartads.common.isNullOrEmpty
import com.lormeren.smartads.common.loadCustomTargeting
import com.lormeren.smartads.entity.AdConfig
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.nativead.NativeAdConfig
import com.lormeren.smartads.helper.AdLoadTimeTracker
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

import java.math.BigDecimal
import java.util.UUID

class AdmobNativeAdNetworkAd(
    level: Int,
    tag: String,
    viewerListener: NetworkAdViewerListener,
    placementName: String?
) : AbstractNativeNetworkAd(level, tag, NetworkModel.ADMOB, viewerListener, placementName) {

    /**
     * A non-null loader also marks a request in flight, so requestAd ignores new calls until a
     * success callback or resetState sets it back to null.
     */
    private var adLoader: AdLoader? = null
    private val logger = NetworkAdLogger(javaClass.simpleName, AdTypeModel.NATIVE.logValue, this)
    private val layoutHandler = NativeAdLayoutHandler()
    private var isAdReady = false
    private var nativeAd: NativeAd? = null
    private var adView: NativeAdView? = null
    /**
     * Only the callback whose captured id equals this value is accepted; it is set back to null on
     * success and in resetState, so late results from older loaders are dropped.
     */
    private var currentRequestId: String? = null

    init {
        logger.verbose("Creating AdmobNativeAdNetworkAd")
    }

    override val isInitialized: Boolean
        get() = true

    /**
     * Both checks are needed, and resetState clears both together.
     */
    override val isLoaded: Boolean
        get() = isAdReady && nativeAd != null

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        requestAd()
    }

    /**
     * Precondition: config must be a non-null NativeAdConfig, because populateView casts it.
     */
    override fun presentAd(config: AdConfig?) {
        logger.verbose(LOG_PRESENT)
        val ad = nativeAd
        if (ad == null) {
            adViewerListener?.onNetworkAdError(this, toAdExpiredError("Ad is null"))
            return
        }
        // An ad that is still held but not flagged ready is reported to the viewer as expired
        // instead of shown.
        if (isAdReady) {
            updateImpressionData(
                networkName = ad.getNetworkName(),
                adUnitId = definedTag
            )
            populateView(config)
            // The ad is attached only after populateView has assigned the headline, media, body,
            // CTA and icon views, so those assets are the ones registered on the view.
            adView!!.setNativeAd(nativeAd!!)
        } else {
            adViewerListener?.onNetworkAdError(this, toAdExpiredError("Ad is not ready"))
        }
    }

    /**
     * resetState sets adLoader to null, so the guard in requestAd lets the new request through.
     */
    override fun reset() {
        logger.verbose(LOG_RESET)
        selfDestroy()
        loadAd()
    }

    override fun selfDestroy() {
        logger.verbose(LOG_SELF_DESTROY)
        resetState()
    }

    private fun requestAd() {
        if (adLoader != null) {
            logger.verbose("Ad is already loading. Ignoring request.")
            return
        }

        // The closure in createAdLoader captures this id. For example, if reset runs before the
        // first load answers, a new id replaces it, and the old callback sees a mismatch and
        // returns.
        val requestId = UUID.randomUUID().toString().also {
            currentRequestId = it
        }

        createAdLoader(requestId)
        // The timer started here is stopped in the success callback of forNativeAd.
        AdLoadTimeTracker.startAdLoadTime("native")

        adLoader?.loadAd(
            AdRequest.Builder()
                .loadCustomTargeting(logger.logger)
                .build()
        )
    }

    private fun createAdLoader(requestId: String) {
        // Video creatives start muted, and populateView mutes the video controller again when
        // binding.
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        val adOptions = NativeAdOptions.Builder().setVideoOptions(videoOptions).build()

        adLoader = AdLoader.Builder(AppEngine.instance().activity.applicationContext, definedTag).apply {
            forNativeAd { ad ->
                val adapterVariant = ad.getNetworkName()
                // A result from a cancelled or superseded request is dropped
                if (requestId != currentRequestId) {
                    logger.verbose("Ad was loaded but ignored because the request was cancelled [ad_network: $adapterVariant]")
                    return@forNativeAd
                }
                // Clearing both fields ends the in-flight state so the next requestAd can build a
                // new loader.
                currentRequestId = null
                adLoader = null
                AdLoadTimeTracker.stopAdLoadTime(adapterVariant, "native", "admob")
                logger.verbose(LOG_LOADED, "[ad_network: $adapterVariant]")
                ad.setOnPaidEventListener(onAdRevenuePaid(adapterVariant))
                nativeAd = ad
                isAdReady = true
                adLoaderListener?.onNetworkFinishLoadAd(this@AdmobNativeAdNetworkAd)
            }
            withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // A failure from a cancelled or superseded request is dropped
                    if (requestId != currentRequestId) {
                        logger.verbose("Ad failed to load but ignored because the request was cancelled")
                        return
                    }
                    // Discards any earlier ad and views and clears the loader and id before the
                    // failure is reported, so the listener can request again at once.
                    resetState()
                    adLoaderListener?.onNetworkFailedLoadAd(this@AdmobNativeAdNetworkAd, error.toAdRequestError())
                }

                override fun onAdClicked() {
                    adViewerListener?.onNetworkAdClicked(this@AdmobNativeAdNetworkAd)
                }
            })
            withNativeAdOptions(adOptions)
        }.build()
    }

    private fun onAdRevenuePaid(adapterVariant: String): OnPaidEventListener =
        OnPaidEventListener { adValue ->
            val revenueInMicros: BigDecimal = BigDecimal((adValue.valueMicros / 1000000.0).toString())
            updateImpressionData(
                revenue = revenueInMicros,
                networkName = adapterVariant,
                adUnitId = definedTag
            )
            logger.verbose(LOG_REVENUE, "[revenue: ${revenueInMicros.toPlainString()}], [ad_network: $adapterVariant], [placement: $placementName]")
            // Every paid event is reported both as an ad opened and as revenue paid.
            adViewerListener?.onNetworkAdOpened(this)
            adViewerListener?.onAdRevenuePaid(this)
        }

    /**
     * Shared by selfDestroy and the load-failure path, this method destroys the ad and its view
     * and clears every load and request flag.
     */
    private fun resetState() {
        isAdReady = false
        nativeAd?.destroy()
        nativeAd = null
        layoutHandler.destroy()
        adView?.destroy()
        adView = null
        adLoader = null
        currentRequestId = null
    }

    private fun populateView(config: AdConfig?) {
        // The layout root must be a NativeAdView, which is a FrameLayout. layoutHandler styles it
        // with the config before the cast, and it is inflated without being attached to the parent
        // view.
        adView = (AppEngine.instance().activity.layoutInflater
            .inflate(R.layout.native_ad_admob, layoutHandler.getParentView(), false) as FrameLayout)
            .apply { layoutHandler.apply(this, config as NativeAdConfig) } as NativeAdView

        // The title view is required to exist, and the headline is always bound, even when its
        // text is null.
        adView!!.findViewById<TextView>(R.id.title_text_view)!!.apply {
            text = nativeAd?.headline
            adView?.headlineView = this
        }

        // Every call here is null-safe, so a layout without a media view simply leaves mediaView
        // unset.
        adView?.findViewById<MediaView>(R.id.media_view_container).apply {
            this?.mediaContent = nativeAd?.mediaContent
            this?.mediaContent?.mainImage = nativeAd?.mediaContent?.mainImage
            this?.mediaContent?.videoController?.mute(true)
            adView?.mediaView = this
        }

        adView?.findViewById<TextView>(R.id.body_text_view)!!.apply {
            // A missing optional asset hides its view with INVISIBLE, which keeps its layout
            // space. The view is then not registered on adView as that asset.
            if (nativeAd?.body == null) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
                text = nativeAd?.body
                adView?.bodyView = this
            }
        }

        adView?.findViewById<TextView>(R.id.cta_button)!!.apply {
            if (nativeAd?.callToAction == null) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
                text = nativeAd?.callToAction
                adView?.callToActionView = this
            }
        }

        adView?.findViewById<ImageView>(R.id.icon_image_view)!!.apply {
            if (nativeAd?.icon == null) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
                setImageDrawable(nativeAd?.icon?.drawable)
                this.let {
                    if (nativeAd?.icon?.uri != null) {
                        // The SDK drawable is shown first; when a URI exists, Coil loads it into
                        // the same view and replaces the drawable once the load finishes.
                        Coil.imageLoader(it.context).enqueue(ImageRequest.Builder(it.context).data(nativeAd?.icon?.uri).target(it).build())
                    }
                }
                adView?.iconView = this
            }
        }

    }

    /**
     * Uses the mediated adapter's source name, and falls back to "Admob" when that name is null or
     * empty.
     */
    private fun NativeAd.getNetworkName(): String {
        val networkName = this.responseInfo?.loadedAdapterResponseInfo?.adSourceName
        return if (networkName.isNullOrEmpty()) "Admob" else networkName.toString()
    }

    private fun toAdExpiredError(reason: String): NetworkAdPresentationError =
        NetworkAdPresentationError(ImpressionMissReason.AD_EXPIRED, reason)

    /**
     * Only NO_FILL gets its own error type. Every other code becomes OTHER with the code in its
     * message, so an unmapped code 9 gives "Error code: 9".
     */
    private fun LoadAdError.toAdRequestError(): NetworkAdRequestError =
        when (this.code) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR ->
                errorOf("Internal error: ${this.code}")
            AdRequest.ERROR_CODE_INVALID_REQUEST ->
                errorOf("Invalid request: ${this.code}")
            AdRequest.ERROR_CODE_NETWORK_ERROR ->
                errorOf("Network error: ${this.code}")
            AdRequest.ERROR_CODE_NO_FILL ->
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
                    NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL.toString()
                )
            else -> errorOf("Error code: ${this.code}")
        }

    private fun errorOf(message: String): NetworkAdRequestError =
        NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, message)

}
