/*
 * Provides the shared state for rewarded-video network ads and keeps the viewer listener for
 * subclasses to call. The requested network and tag start out equal to the defined ones.
 * rewardedType is fixed to rewarded video. revenue, networkName and adUnitId start at zero or
 * empty until a subclass records real values. The companion constants are the event labels that
 * subclasses pass to their logger.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import java.math.BigDecimal

abstract class AbstractRewardedVideoNetworkAd(
    override var level: Int,
    tag: String,
    override var definedNetwork: NetworkModel,
    adViewerListener: RewardNetworkAdViewerListener?,
    override var placementName: String? = "",
    override var adFormat: String = AdTypeModel.REWARDED.toString()
) : NetworkAd {
    override var adLoaderListener: NetworkAdLoaderListener? = null
    /**
     * This is a separate mutable field from definedNetwork, seeded with the same value so both
     * match until one is reassigned.
     */
    override var requestedNetwork: NetworkModel = definedNetwork
    override var definedTag: String = tag
    override var requestedTag: String = tag
    override var rewardedType: RewardedTypeModel = RewardedTypeModel.REWARDED_VIDEO
    override var revenue: BigDecimal = BigDecimal(0)
    override var networkName: String = ""
    override var adUnitId: String = ""

    /**
     * It is nullable, so subclasses call it with ?. and a subclass may also hold its own non-null
     * reference to the same listener.
     */
    protected var adViewerListener: RewardNetworkAdViewerListener? = adViewerListener

    companion object {
        const val LOG_LOAD = "loadAd"
        const val LOG_LOADED = "onRewardedLoaded"
        const val LOG_LOAD_FAIL = "onRewardedFailedToLoad"
        const val LOG_PRESENT = "presentAd"
        const val LOG_IMPRESSED = "onRewardedImpressed"
        const val LOG_CLICK = "onRewardedClicked"
        const val LOG_OPENED = "onRewardedOpened"
        const val LOG_DISPLAY_FAIL = "onRewardedDisplayFailed"
        const val LOG_REVENUE = "onRewardedRevenue"
        const val LOG_PAUSED = "onRewardedPaused"
        const val LOG_RESUMED = "onRewardedResumed"
        const val LOG_CLOSED = "onRewardedClosed"
        const val LOG_RESET = "reset"
        const val LOG_SELF_DESTROY = "selfDestroy"
    }
}
