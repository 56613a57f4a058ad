/*
 * Contract for a single ad from a mediation network. It covers the ad's identity (network,
 * placement, requested and defined tags, ad unit, format), its load and init state, its listener
 * and its revenue. It also has lifecycle calls to load, present, pause, resume, reset and destroy
 * the ad. Impression fields can be patched in place through the default method, which only
 * overwrites the values it is given.
 */
package com.lormeren.smartads.networkAd

import com.lormeren.smartads.entity.AdConfig
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import java.math.BigDecimal

interface NetworkAd {
    var networkName: String
    var placementName: String?
    val isLoaded: Boolean
    var level: Int
    var requestedNetwork: NetworkModel
    var definedNetwork: NetworkModel
    var requestedTag: String
    var definedTag: String
    var adLoaderListener: NetworkAdLoaderListener?
    var adUnitId: String
    var adFormat: String
    var rewardedType: RewardedTypeModel
    var revenue: BigDecimal
    val isInitialized: Boolean

    /**
     * Implementations may throw UnsupportedOperationException here, so callers must be ready to
     * catch it.
     */
    @Throws(UnsupportedOperationException::class)
    fun loadAd()
    fun presentAd(config: AdConfig? = null)
    fun selfDestroy()
    fun resume()
    fun pause()
    fun reset()

    /**
     * Updates impression data with provided values, using defaults if not specified.
     * 
     * @param revenue The revenue amount, using current value if not specified
     * @param networkName The network name, using current value if not specified
     * @param adUnitId The ad unit id, using current value if not specified
     * @param adFormat The ad format, using current value if not specified
     */
    fun updateImpressionData(
        revenue: BigDecimal? = null,
        networkName: String? = null,
        adUnitId: String? = null,
        adFormat: String? = null,
    ) {
        // Null means keep, so a value given once stays until another value replaces it.
        this.revenue = revenue ?: this.revenue
        this.networkName = networkName ?: this.networkName
        this.adUnitId = adUnitId ?: this.adUnitId
        this.adFormat = adFormat ?: this.adFormat
    }
}
