/*
 * Counts what happens while a placement's waterfall loads: the tags requested, filled, without
 * fill, timed out or failed otherwise, and the waterfalls that failed whole. It watches both the
 * loader (fetches and results) and each network ad. A fetch starts a new count; the impression
 * and impression-miss events carry the count as parameters.
 */
package com.lormeren.smartads.adloader.interceptor.impl

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.interceptor.AbstractNetworkAdInterceptor

class AdLoaderMetricsBuffer(val totalTags: Int) : AbstractNetworkAdInterceptor(), AdLoaderInterceptor {

    var requestedTags: Int = 0
        private set
    var filledTags: Int = 0
        private set
    var noFillTags: Int = 0
        private set
    var timeoutTags: Int = 0
        private set
    var failedTags: Int = 0
        private set
    var failedWaterfalls: Int = 0
        private set
    var loadMethod: AdLoaderListener.LoadMethod? = null
        private set

    override fun fetch(adLoader: AdLoader) {
        requestedTags = 0
        filledTags = 0
        noFillTags = 0
        timeoutTags = 0
        failedTags = 0
        loadMethod = null
    }

    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        this.loadMethod = loadMethod
    }

    override fun onFailedToLoadAllTags() {
        failedWaterfalls++
    }

    override fun request(networkAd: NetworkAd) {
        requestedTags++
    }

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        filledTags++
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        when (error.type) {
            NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL -> noFillTags++
            NetworkAdRequestError.NetworkAdRequestErrorType.TIMEOUT -> timeoutTags++
            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER -> failedTags++
        }
    }

    /**
     * True when every tag of the waterfall was requested and none filled.
     */
    val isWaterfallExhausted: Boolean
        get() = requestedTags >= totalTags && filledTags == 0

    fun toParamMap(): Map<String, Any?> = linkedMapOf(
        "tags_total" to totalTags,
        "tags_requested" to requestedTags,
        "tags_filled" to filledTags,
        "tags_no_fill" to noFillTags,
        "tags_timeout" to timeoutTags,
        "tags_error" to failedTags,
        "waterfalls_failed" to failedWaterfalls,
        "load_method" to loadMethod?.name?.lowercase()
    )

    override fun selfDestroy() {}

    override fun toString(): String = "AdLoaderMetricsBuffer${toParamMap()}"
}
