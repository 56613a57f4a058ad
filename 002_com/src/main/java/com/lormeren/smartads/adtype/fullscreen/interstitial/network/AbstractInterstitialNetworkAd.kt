/*
 * Base for interstitial network ads, holding default NetworkAd state that subclasses inherit. The
 * requested network and tag start equal to the defined ones, revenue starts at zero, and the
 * format defaults to the interstitial type name.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import java.math.BigDecimal

abstract class AbstractInterstitialNetworkAd(
    override var level: Int,
    tag: String,
    override var definedNetwork: NetworkModel,
    var adViewerListener: NetworkAdViewerListener?,
    override var placementName: String?,
    override var adFormat: String = AdTypeModel.INTERSTITIAL.toString()
) : NetworkAd {
    override var adLoaderListener: NetworkAdLoaderListener? = null
    /**
     * Starts as definedNetwork but is a separate var, so it can later differ.
     */
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = tag
    /**
     * Starts as the constructor tag, the same as definedTag, until reassigned.
     */
    override var requestedTag: String = tag
    override var rewardedType = RewardedTypeModel.UNKNOWN
    /**
     * Stays zero until a revenue value is assigned.
     */
    override var revenue = BigDecimal(0)
    override var networkName = ""
    override var adUnitId: String = ""

    /**
     * Fixed action names, one for each load, present, callback, reset or destroy step, shared by
     * subclasses.
     */
    val LOG_LOAD = "LoadAd"
    val LOG_PRESENT = "PresentAd"
    val LOG_LOADED = "onInterstitialLoaded"
    val LOG_SHOWN = "onInterstitialShown"
    val LOG_REVENUE = "onInterstitialRevenue"
    val LOG_CLICK = "onInterstitialClicked"
    val LOG_CLOSE = "onInterstitialDismissed"
    val LOG_FAIL = "onInterstitialFailed"
    val LOG_RESET = "reset"
    val LOG_SELF_DESTROY = "selfDestroy"
    val LOG_IMPRESSED = "onInterstitialImpressed"

    /**
     * These do nothing here, and subclasses can override them because override members stay open.
     */
    override fun pause() {}
    override fun resume() {}
}
