/*
 * Base for standard (banner) network ads, holding the NetworkAd state that subclasses inherit. The
 * requested network and tag start equal to the defined ones, revenue starts at zero, and the
 * format defaults to the standard type name. Subclasses supply the view, its size and loading;
 * presenting, pausing and resuming do nothing unless a subclass overrides them.
 */
package com.lormeren.smartads.adtype.standard.network

import com.lormeren.smartads.entity.AdConfig
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd
import java.math.BigDecimal

abstract class AbstractStandardNetworkAd(
    override var level: Int,
    tag: String,
    override var definedNetwork: NetworkModel,
    var adViewerListener: NetworkAdViewerListener?,
    override var placementName: String? = "",
    override var adFormat: String = AdTypeModel.STANDARD.toString()
) : StandardNetworkAd {
    override var adLoaderListener: NetworkAdLoaderListener? = null
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = tag
    override var requestedTag: String = tag
    override var rewardedType = RewardedTypeModel.UNKNOWN
    override var revenue = BigDecimal(0)
    override var networkName = ""
    override var adUnitId: String = ""

    /**
     * Fixed action names for the load, callback, reset and destroy steps, shared by subclasses.
     */
    val LOG_LOAD = "loadAd"
    val LOG_LOADED = "onBannerLoaded"
    val LOG_FAIL = "onBannerFailedToLoad"
    val LOG_REVENUE = "onBannerRevenue"
    val LOG_CLICK = "onBannerClicked"
    val LOG_EXPANDED = "onBannerExpanded"
    val LOG_COLLAPSED = "onBannerCollapsed"
    val LOG_RESET = "reset"
    val LOG_SELF_DESTROY = "selfDestroy"

    /**
     * A banner is presented by showing its view, which the presenter does; nothing more is asked
     * of the network.
     */
    override fun presentAd(config: AdConfig?) {}

    override fun pause() {}
    override fun resume() {}
}
