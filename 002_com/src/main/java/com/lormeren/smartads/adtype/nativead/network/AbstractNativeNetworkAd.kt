/*
 * Holds the shared state that every network-specific native ad implementation needs. The requested
 * network and tag start equal to the defined ones passed in, so both pairs match until something
 * reassigns them. The format defaults to the NATIVE model's text. The reward type starts as
 * UNKNOWN, revenue starts at zero and the loader listener starts null, so it must be set before
 * load results can be reported.
 */
package com.lormeren.smartads.adtype.nativead.network

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.math.BigDecimal

/**
 * Base class to be used when implementing a native ad for a specific network.
 */
abstract class AbstractNativeNetworkAd(
    /** @see NetworkAd.level */
    override var level: Int,
    tag: String,
    definedNetwork: NetworkModel,
    adViewerListener: NetworkAdViewerListener?,
    placementName: String? = "",
    adFormat: String = AdTypeModel.NATIVE.toString()
) : NetworkAd {
    /** @see NetworkAd.definedNetwork */
    override var definedNetwork: NetworkModel = definedNetwork
    /**
     * Unlike the other listener, this one is not part of NetworkAd, and it may be null.
     */
    var adViewerListener: NetworkAdViewerListener? = adViewerListener
    /** @see NetworkAd.placementName */
    override var placementName: String? = placementName
    /** @see NetworkAd.adFormat */
    override var adFormat: String = adFormat
    /** @see NetworkAd.requestedNetwork */
    override var requestedNetwork: NetworkModel = this.definedNetwork
    /** @see NetworkAd.definedTag */
    override var definedTag: String = tag
    /** @see NetworkAd.requestedTag */
    override var requestedTag: String = tag
    /** @see NetworkAd.rewardedType */
    override var rewardedType: RewardedTypeModel = RewardedTypeModel.UNKNOWN
    /** @see NetworkAd.adLoaderListener */
    override var adLoaderListener: NetworkAdLoaderListener? = null
    /** @see NetworkAd.revenue */
    override var revenue: BigDecimal = BigDecimal(0)
    /**
     * Per-instance labels for the load, present, callback, destroy and reset steps.
     */
    val LOG_LOAD = "loadAd"
    val LOG_PRESENT = "presentAd"
    val LOG_LOADED = "onNativeLoaded"
    val LOG_LOAD_FAIL = "onNativeFailedToLoad"
    val LOG_REVENUE = "onNativeRevenue"
    val LOG_CLICK = "onNativeClick"
    val LOG_SELF_DESTROY = "selfDestroy"
    val LOG_RESET = "reset"

     /**
      * Starts empty until a subclass or caller sets it.
      */
     override var networkName: String = ""

    /** @see NetworkAd.adUnitId */
    override var adUnitId: String = ""

    /**
     * Empty lifecycle hooks, so subclasses override them only when needed.
     */
    override fun pause() {}
    override fun resume() {}
}
