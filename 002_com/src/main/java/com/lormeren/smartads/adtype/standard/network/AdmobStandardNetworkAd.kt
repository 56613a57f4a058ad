/*
 * Shows a banner that rotates through a buffer of Google Mobile Ads banners using
 * BannerRefreshView. It reports readiness, clicks and paid impressions to the SmartAds listeners.
 * Construction builds the view, applies refresh settings from AdmobConfigManager and places the
 * view in the activity's ad container. loadAd then attaches listeners and starts loading once. The
 * flags isAdReady and hasStartedPreloading drive isLoaded and requestAd, and selfDestroy clears
 * both so reset can rebuild the view and load it again.
 */
package com.lormeren.smartads.adtype.standard.network

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.SmartAdsPlugin
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.common.isNullOrEmpty
import com.lormeren.smartads.common.loadCustomTargeting
import com.lormeren.smartads.configrepository.admob.AdmobConfigManager
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.AdLoadTimeTracker
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.google.android.ads.googlebannerrefresh.AdSource
import com.google.android.ads.googlebannerrefresh.BannerRefreshConfiguration
import com.google.android.ads.googlebannerrefresh.BannerRefreshView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.ResponseInfo
import java.math.BigDecimal

/**
 * AdmobStandardNetworkAd is responsible for the banner ad of Admob network, using the GoogleBannerRefresh SDK.
 */
class AdmobStandardNetworkAd(
    level: Int,
    tag: String,
    viewerListener: NetworkAdViewerListener,
    placementName: String?
) : AbstractStandardNetworkAd(level, tag, NetworkModel.ADMOB, viewerListener, placementName) {

    /**
     * Scoped to this class and the standard ad type; its inner logger is also passed to custom
     * targeting when each request is built.
     */
    private val logger: NetworkAdLogger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.STANDARD.logValue, this)
    /**
     * Null only between selfDestroy and the next createAd call.
     */
    private var adView: BannerRefreshView? = null
    /**
     * Set by onAdLoaded and cleared only by selfDestroy, so isLoaded stays true through later
     * refreshes of the same view.
     */
    private var isAdReady: Boolean = false
    /**
     * Makes requestAd attach listeners and call load at most once per view; repeated loadAd calls
     * do nothing until selfDestroy clears it.
     */
    private var hasStartedPreloading: Boolean = false

    init {
        logger.verbose("Creating AdmobStandardNetworkAd")
        // The view is built eagerly with definedTag as the ad unit id, so getView is non-null even
        // before loadAd.
        createAd(definedTag)
    }

    /**
     * Always true, because the view already exists once the constructor has run.
     */
    override val isInitialized: Boolean
        get() = true

    override val isLoaded: Boolean
        get() = this.isAdReady

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        requestAd()
    }

    /**
     * The order matters: selfDestroy clears hasStartedPreloading, so the requestAd after createAd
     * really loads the fresh view.
     */
    override fun reset() {
        logger.verbose(LOG_RESET)
        selfDestroy()
        createAd(definedTag)
        requestAd()
    }

    override fun selfDestroy() {
        logger.verbose(LOG_SELF_DESTROY)
        // The view is detached from its parent before it is destroyed, so the container does not
        // keep a destroyed view.
        this.adView?.let { adView ->
            (adView.parent as? ViewGroup)?.let { viewGroup ->
                viewGroup.removeView(adView)
            }
            adView.destroy()
        }
        this.adView = null
        this.isAdReady = false
        hasStartedPreloading = false
    }

    override val view: View?
        get() = this.adView

    override val size: RectF get() {
        // Takes left and top, then width and height, straight from the current view; with no view
        // an empty RectF is returned.
        this.adView?.let { _adView ->
            return RectF(_adView.left.toFloat(),
                _adView.top.toFloat(),
                _adView.width.toFloat(),
                _adView.height.toFloat()
            )
        }
        return RectF()
    }

    /**
     * Create the [BannerRefreshView] instance with user's configuration
     * and add it to [AD_CONTAINER_ID] view.
     *
     * @param adUnitId Admob adUnitIds set's as Configuration.
     */
    private fun createAd(adUnitId: String) {
        // Built on the application context rather than the activity itself.
        val adView = BannerRefreshView(AppEngine.instance().activity.applicationContext).apply {
            this.adUnitId = adUnitId
            setAdSize(adSize())
            setupAdConfiguration(this)
        }

        this.adView = adView
        // Only one banner lives in the container, because removeAllViews drops whatever was there;
        // if the activity has no view with AD_CONTAINER_ID, the banner is created but never
        // attached.
        val container = AppEngine.instance().activity.findViewById<ViewGroup>(SmartAdsPlugin.AD_CONTAINER_ID)
        container?.let {
            adView.also {
                container.removeAllViews()
                container.addView(adView)
            }
        }
    }

    /**
     * @return The correct [AdSize] case [AdTypeManager.adaptiveBanners] is enabled or not.
     */
    private fun adSize(): AdSize {
        // Adaptive width in dp is pixels divided by density, truncated; for example, 1080 px at
        // density 2.75 gives 392.
        return if (AdTypeManager.adaptiveBanners) {
            val metrics = AppEngine.instance().activity.resources.displayMetrics
            val widthPixels = metrics.widthPixels.toFloat()
            val density = metrics.density
            val adWidth = (widthPixels / density).toInt()
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppEngine.instance().activity.applicationContext, adWidth)
        } else {
            // Fixed standard banner size when adaptive banners are off.
            AdSize.BANNER
        }
    }

    /**
     * @return A [OnPaidEventListener] implementation for paid event impression.
     */
    private fun onAdRevenuePaid() = object : OnPaidEventListener {

        override fun onPaidEvent(adValue: AdValue) {
            val networkAdName = getNetworkName(this@AdmobStandardNetworkAd.adView?.responseInfo)
            // Micros become currency units, so 1250000 gives 1.25; building the BigDecimal from
            // the double's string keeps the short decimal form.
            val revenue = BigDecimal((adValue.valueMicros / 1E6).toString())
            updateImpressionData(revenue, networkAdName)

            logger.verbose(LOG_REVENUE,"[remaining_ads: ${adView?.numAdsAvailable}], [revenue: ${revenue.toPlainString()}], [ad_network: $networkAdName] [placement: $placementName]")

            // Each paid event is reported to the viewer as an open followed by a revenue-paid
            // callback.
            adViewerListener?.onNetworkAdOpened(this@AdmobStandardNetworkAd)
            adViewerListener?.onAdRevenuePaid(this@AdmobStandardNetworkAd)
        }
    }

    /**
     * @return [AdListener] implemented for specify all possible case that we want
     * to track or needs to notify the delegates classes.
     */
    private fun getAdListener() = object : AdListener() {

        override fun onAdLoaded() {
            val networkAdName = getNetworkName(adView?.responseInfo)
            // Stops the "banner" load timer that requestAd started, labelled with the source that
            // served the ad.
            AdLoadTimeTracker.stopAdLoadTime(networkAdName, "banner", "admob")

            // Set before the loader is notified, so isLoaded already returns true inside that
            // callback.
            isAdReady = true
            logger.verbose(LOG_LOADED,"[remaining_ads: ${adView?.numAdsAvailable}]," +
                " [is_adaptive_enabled: ${AdTypeManager.adaptiveBanners}], [width: ${adView?.width}], [height: ${adView?.height}]")

            adLoaderListener?.onNetworkFinishLoadAd(this@AdmobStandardNetworkAd)
        }

        override fun onAdClosed() {}

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {}

        override fun onAdOpened() {
            // Here the impression update carries the ad unit id rather than a revenue value.
            updateImpressionData(
                networkName = getNetworkName(adView?.responseInfo),
                adUnitId = adView?.adUnitId
            )
        }

        override fun onAdClicked() {
            adViewerListener?.onNetworkAdClicked(this@AdmobStandardNetworkAd)
        }
    }

    /**
     * @return Meditation's name that triggered the ad case not null, if not,
     * returns Admob.
     */
    private fun getNetworkName(adInfo: ResponseInfo?): String {
        // Uses the adapter that actually served the ad, for example a mediated source name.
        val adNameFromLoadedAdapter = adInfo?.loadedAdapterResponseInfo?.adSourceName
        // A null or empty source name falls back to "Admob".
        return if (adNameFromLoadedAdapter.isNullOrEmpty()) "Admob" else adNameFromLoadedAdapter.toString()
    }

    /**
     * Start loading a request ad creating an [AdRequest] instance with custom targeting values.
     */
    private fun requestAd() {
        if (!hasStartedPreloading) {
            hasStartedPreloading = true

            // Listeners are attached before load so no callback from the first load is missed.
            this.adView?.adListener = getAdListener()
            this.adView?.onPaidEventListener = onAdRevenuePaid()

            // Paired with stopAdLoadTime in onAdLoaded.
            AdLoadTimeTracker.startAdLoadTime("banner")
            this.adView?.load(AdRequest.Builder().loadCustomTargeting(logger.logger))
        }
    }

    /**
     * Setup the Google Banner Refresh configuration from the Admob banner config.
     */
    private fun setupAdConfiguration(ad: BannerRefreshView) {
        // Keys come from the config; values are refresh intervals in seconds.
        var adSourceRefreshRates = mutableMapOf<String, Int>()

        AdmobConfigManager.config.banner.adSourceRefreshRatesInSeconds.forEach { sourceRefresh ->
            try {
                // Use the value of the AdSource constant named by the key, or the key itself when there is none.
                val constValue = AdSource::class.java.getDeclaredField(sourceRefresh.key).get(null)
                adSourceRefreshRates[constValue as String] = sourceRefresh.value
            } catch (e: NoSuchFieldException) {
                // Only NoSuchFieldException is caught; a field that exists but does not hold a
                // String makes the cast throw.
                adSourceRefreshRates[sourceRefresh.key] = sourceRefresh.value
            }
        }

        // A buffer size of zero or below falls back to 5, so a value of 0 configures 5 ads.
        val adBufferSize = AdmobConfigManager.config.banner.bufferSize.takeIf { it > 0 } ?: 5
        // Passed through unchanged, with no fallback.
        val maxBackoffInSeconds = AdmobConfigManager.config.banner.maxRetryDelay
        // A non-positive default refresh rate falls back to 30 seconds.
        val defaultRefreshInSeconds = AdmobConfigManager.config.banner.defaultRefreshRateInSeconds.takeIf { it > 0 } ?: 30

        ad.setConfiguration(
            BannerRefreshConfiguration.Builder()
                .setAdsBufferSize(adBufferSize)
                .setMaxBackoffInSeconds(maxBackoffInSeconds)
                .setDefaultRefreshRateInSeconds(defaultRefreshInSeconds)
                .setAdSourceRefreshRatesInSeconds(adSourceRefreshRates)
                .build()
        )
    }
}
