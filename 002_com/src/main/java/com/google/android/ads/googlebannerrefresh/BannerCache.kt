/*
 * The banners of one BannerManager: those requested and still loading, and those loaded and
 * waiting to be displayed, oldest first. A banner moves from the first list to the second when it
 * loads and leaves the cache when it is popped for display. All calls come from the manager's
 * main-thread coroutines.
 */
package com.google.android.ads.googlebannerrefresh

import com.google.android.gms.ads.AdView

internal class BannerCache {

    private val unloadedBanners = mutableListOf<AdView>()
    private val loadedBanners = ArrayDeque<AdView>()

    fun addUnloaded(adView: AdView) {
        if (adView !in loadedBanners && adView !in unloadedBanners) unloadedBanners.add(adView)
    }

    fun addLoaded(adView: AdView) {
        unloadedBanners.remove(adView)
        if (adView !in loadedBanners) loadedBanners.addLast(adView)
    }

    fun popLoadedBannerAd(): AdView? = loadedBanners.removeFirstOrNull()

    fun getLoadedSize(): Int = loadedBanners.size

    /**
     * The ad source of each loaded banner, in cache order; "unknown" when a banner does not say.
     */
    fun getLoadedNetworks(): List<String> =
        loadedBanners.map { it.responseInfo?.loadedAdapterResponseInfo?.adSourceName ?: "unknown" }

    fun getNumAdsAvailable(): Int = loadedBanners.size

    fun pause() {
        (unloadedBanners + loadedBanners).forEach { it.pause() }
    }

    fun resume() {
        (unloadedBanners + loadedBanners).forEach { it.resume() }
    }

    fun destroy() {
        (unloadedBanners + loadedBanners).forEach { it.destroy() }
        unloadedBanners.clear()
        loadedBanners.clear()
    }
}
