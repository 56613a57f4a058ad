/*
 * Keeps one banner view cycling through ads that were loaded ahead of time. load creates AdViews,
 * sends their requests and puts them in the cache; each view's listener marks it loaded, or
 * retries it after a backoff if it fails. tryRotateBannerView takes a loaded ad, shows it and at
 * once requests a replacement. Once the new ad is visible, scheduleRotation starts a delayed
 * coroutine that calls tryRotateBannerView again. bannerState, rotationJob, the cache and the idle
 * timer are shared by all of these paths, and every coroutine runs on the main dispatcher.
 */
package com.google.android.ads.googlebannerrefresh

import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class BannerManager(
    internal val bannerRefreshView: BannerRefreshView,
    private val configuration: BannerRefreshConfiguration,
    private val adRequestBuilder: AdRequest.Builder
) {
    companion object {
        const val REFRESH_RATE_OVERRIDES_KEY = "brro"
        const val DEFAULT_REFRESH_RATE_KEY = "brrd"
        const val PREVIOUS_REFRESH_RATE_KEY = "brrp"
        const val PREVIOUS_IDLE_TIME_KEY = "brpi"
        const val PREVIOUS_AD_SOURCE_ID_KEY = "brpas"
        const val ADS_BUFFER_SIZE_KEY = "brb"
    }
    /**
     * READY_TO_ROTATE means the next ad that loads is shown right away. WAITING_FOR_IMPRESSION
     * covers the time between display and scheduling. ACTIVE means a rotation timer is running.
     */
    enum class BannerState { READY_TO_ROTATE, WAITING_FOR_IMPRESSION, ACTIVE }

    internal var rotationJob: Job? = null
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. The Main
     * dispatcher keeps AdView work on the UI thread.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    internal val bannerCache = BannerCache()
    internal val refreshBackoff = BannerRefreshBackoff(configuration.maxBackoffInSeconds)
    internal val idleTimerController = IdleTimerController()
    internal var bannerState = BannerState.READY_TO_ROTATE

    /**
     * Only the first view of a batch sends the previous-ad values. For example, load(3, 30, 12,
     * "x") gives views tagged 1 to 3, and only tag 1 carries 30, 12 and "x".
     */
    fun load(bannersToLoad: Int = 1, previousRefreshRateInSeconds: Int? = null, previousIdleTimeInSeconds: Int? = null, previousAdSourceId: String? = null) {
        Log.d("BannerRefresh", "Loading $bannersToLoad banner(s) into cache.")
        for (i in 0 until bannersToLoad) {
            val adView = AdView(bannerRefreshView.context).apply {
                adUnitId = bannerRefreshView.adUnitId
                bannerRefreshView.adSize?.let { setAdSize(it) }
                // The slot number starts at 1 and is read back as an Int in createAdListener.
                tag = i + 1
                adListener = createAdListener(this)
                setOnPaidEventListener { adValue ->
                    bannerRefreshView.onPaidEventListener?.onPaidEvent(adValue)
                }
            }
            val request = if (i == 0) {
                buildAdRequest(previousRefreshRateInSeconds, previousIdleTimeInSeconds, previousAdSourceId)
            } else {
                buildAdRequest()
            }
            adView.loadAd(request)
            // This is launched on scope, so destroy also cancels it.
            scope.launch {
                bannerCache.addUnloaded(adView)
            }
        }
    }

    private fun buildAdRequest(previousRefreshRateInSeconds: Int? = null, previousIdleTimeInSeconds: Int? = null, previousAdSourceId: String? = null): AdRequest {
        // Merges into whatever AdMob extras the caller's builder already has, so the caller's own
        // extras stay in the request.
        val networkExtras = adRequestBuilder.build().getNetworkExtrasBundle(AdMobAdapter::class.java) ?: Bundle()
        networkExtras.putInt("_noRefresh", 1)
        networkExtras.putString("google-banner-refresh", "1.6.0")
        networkExtras.putInt(ADS_BUFFER_SIZE_KEY, configuration.adsBufferSize)
        networkExtras.putInt(DEFAULT_REFRESH_RATE_KEY, configuration.defaultRefreshRateInSeconds)
        val overridesBundle = Bundle()
        // Per-source overrides go in a nested bundle keyed by ad source id.
        configuration.adSourceRefreshRatesInSeconds.forEach { (key, value) ->
            overridesBundle.putInt(key, value)
        }
        networkExtras.putBundle(REFRESH_RATE_OVERRIDES_KEY, overridesBundle)
        listOf(PREVIOUS_REFRESH_RATE_KEY, PREVIOUS_IDLE_TIME_KEY, PREVIOUS_AD_SOURCE_ID_KEY).forEach { networkExtras.remove(it) }
        // Each previous-ad value is written only when it is non-null.
        previousRefreshRateInSeconds?.let {networkExtras.putInt(PREVIOUS_REFRESH_RATE_KEY, it) }
        previousIdleTimeInSeconds?.let { networkExtras.putInt(PREVIOUS_IDLE_TIME_KEY, it) }
        previousAdSourceId?.let { networkExtras.putString(PREVIOUS_AD_SOURCE_ID_KEY, it)}
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, networkExtras)
        adRequestBuilder.setRequestAgent("google-banner-refresh-1.6.0")
        return adRequestBuilder.build()
    }

    internal suspend fun tryRotateBannerView() {
        bannerState = BannerState.READY_TO_ROTATE
        Log.d("BannerRefresh", "Attempting to refresh banner.")
        // If the cache is empty, the state stays READY_TO_ROTATE and the idle timer runs, so the
        // next onAdLoaded starts the rotation.
        val nextBanner = bannerCache.popLoadedBannerAd()
        if (nextBanner == null) {
            Log.d("BannerRefresh", "No banner in cache, waiting for next ad to load.")
            idleTimerController.start()
            return
        }
        val currentBanner = bannerRefreshView.currentAdView
        bannerState = BannerState.WAITING_FOR_IMPRESSION
        bannerRefreshView.display(nextBanner)

        // The first ad shown has no previous ad to report, so it gets a plain request.
        if (currentBanner == null) {
            load()
        } else {
            val previousAdSourceId = currentBanner.responseInfo?.loadedAdapterResponseInfo?.adSourceId
            // Example: if the outgoing ad came from a source with an override of 45, 45 is sent.
            // An unknown or missing source falls back to defaultRefreshRateInSeconds.
            val previousRefreshRateInSeconds = previousAdSourceId?.let { configuration.adSourceRefreshRatesInSeconds[it] } ?: configuration.defaultRefreshRateInSeconds
            // The idle time must be read here, before resetAndStopTimer clears it below.
            val previousIdleTimeInSeconds = idleTimerController.idleTimeInSeconds
            load(previousRefreshRateInSeconds = previousRefreshRateInSeconds, previousIdleTimeInSeconds = previousIdleTimeInSeconds, previousAdSourceId = previousAdSourceId)
        }
        idleTimerController.resetAndStopTimer()
        // Banners from these ad sources are not rotated on a schedule.
        val networkRefreshOptOutSourceIds = listOf("5450213213286189855", "1215381445328257950")
        if (nextBanner.responseInfo?.loadedAdapterResponseInfo?.adSourceId in networkRefreshOptOutSourceIds) {
            return
        }
        // Checks every five seconds until the new ad is visible. The state stays
        // WAITING_FOR_IMPRESSION while it waits.
        while (!AdUtil.isAdViewVisible(nextBanner)) {
            delay(5000)
        }
        scheduleRotation(nextBanner)
    }

    /**
     * Does nothing if the ad is no longer the one on display, or if a timer is already running.
     * This lets several callers ask for a rotation without starting duplicate jobs.
     */
    internal fun scheduleRotation(adView: AdView) {
        if (adView != bannerRefreshView.currentAdView) return
        if (rotationJob?.isActive == true) return // Already active
        val adSourceId = adView.responseInfo?.loadedAdapterResponseInfo?.adSourceId
        val refreshInterval = adSourceId?.let { configuration.adSourceRefreshRatesInSeconds[it] } ?: configuration.defaultRefreshRateInSeconds
        Log.d("BannerRefresh", "Refresh interval is set to $refreshInterval seconds.")
        bannerState = BannerState.ACTIVE
        rotationJob = scope.launch {
            Log.d("BannerRefresh", "Rotation job started, will refresh in $refreshInterval seconds.")
            delay(refreshInterval * 1000L)
            // The job is still active while this body runs. Clearing the field here lets the
            // scheduleRotation call made inside tryRotateBannerView start a new job.
            rotationJob = null
            tryRotateBannerView()
        }
    }

    val numAdsAvailable get() = bannerCache.getNumAdsAvailable()

    /**
     * Every AdView gets its own listener that holds that view. Events the manager does not use are
     * passed on to the view's public adListener.
     */
    internal fun createAdListener(adView: AdView): AdListener {
        val bannerSlot = adView.tag as? Int
        return object : AdListener() {
            override fun onAdLoaded() {
                scope.launch {
                    refreshBackoff.resetBackoff()
                    bannerCache.addLoaded(adView)
                    val count = bannerCache.getLoadedSize()
                    val networks = bannerCache.getLoadedNetworks()
                    Log.d("BannerRefresh", "Banners available: $count - Networks: $networks")
                    // In any other state the new ad just waits in the cache until the next
                    // rotation.
                    if (bannerState == BannerState.READY_TO_ROTATE && bannerCache.getLoadedSize() > 0) {
                        scope.launch(start = CoroutineStart.UNDISPATCHED) { tryRotateBannerView() }
                    }
                    bannerRefreshView.adListener?.onAdLoaded()
                }
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                scope.launch {
                    Log.e("BannerRefresh", "Banner failed to load: ${adError.message}")
                    bannerRefreshView.adListener?.onAdFailedToLoad(adError)
                    // A retry request never carries the previous-ad values.
                    val request = buildAdRequest()
                    // The current backoff is read before it is increased, so each retry waits the
                    // value in place before this failure. A successful load resets it through
                    // resetBackoff.
                    val backOffSeconds = refreshBackoff.getCurrentBackoffInSeconds()
                    Log.d("BannerRefresh", "Retrying banner in $backOffSeconds seconds.")
                    refreshBackoff.increaseBackoff()
                    delay(backOffSeconds * 1000L)
                    // The same AdView and listener are reused, so a failure again repeats this
                    // step with a longer delay.
                    adView.loadAd(request)
                }
            }
            override fun onAdImpression() {
                scope.launch {
                    // Impression handling is passed to AdUtil together with this manager.
                    AdUtil.handleAdImpression(this@BannerManager, adView)
                }
            }
            override fun onAdOpened() { bannerRefreshView.adListener?.onAdOpened() }
            override fun onAdClicked() { bannerRefreshView.adListener?.onAdClicked() }
            override fun onAdClosed() { bannerRefreshView.adListener?.onAdClosed() }
            override fun onAdSwipeGestureClicked() { bannerRefreshView.adListener?.onAdSwipeGestureClicked() }
        }
    }

    fun pause() {
        bannerCache.pause()
    }

    fun resume() {
        bannerCache.resume()
    }

    fun destroy() {
        Log.d("BannerRefresh", "BannerManager destroyed.")
        bannerCache.destroy()
        // Cancelling the scope stops the rotation timer, pending retries and cache coroutines. The
        // manager cannot launch work afterwards, so it must not be used after destroy.
        scope.cancel()
        rotationJob = null
        idleTimerController.destroy()
    }
}
