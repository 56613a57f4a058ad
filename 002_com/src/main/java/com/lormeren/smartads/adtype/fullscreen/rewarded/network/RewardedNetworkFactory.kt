/*
 * Turns a network name and a rewarded-type string from configuration into a NetworkAd. The type
 * string picks the branch. Rewarded video goes to a concrete ad for each network, while both
 * interstitial-based types share RewardedInterstitialAdapterNetworkAd. Either result is wrapped in
 * InterceptableNetworkAd with the given interceptors, and unknown types or unsupported networks
 * reach the caller as UnsupportedAdNetworkException.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.network

import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

/**
 * Factory for creating [NetworkAd] depending on the network and reward type.
 */
object RewardedNetworkFactory {

    /**
     * Public entry point; the tag becomes the ad unit id, and config is only used on the
     * interstitial-adapter path.
     */
    @Throws(UnsupportedAdNetworkException::class)
    fun createRewardedVideoNetworkAd(
            networkName: String,
            tag: String,
            rewardedTypeString: String,
            level: Int,
            config: Map<String, String>?,
            interceptors: List<NetworkAdInterceptor>,
            rewardedViewerListener: RewardNetworkAdViewerListener,
            placementName: String? = ""
    ): NetworkAd {
        val network = NetworkModel.withName(networkName)
        // Unrecognized type strings map to UNKNOWN instead of failing here, so the error comes
        // from the UNKNOWN branch below, tagged with the network's jsonName.
        val rewardedType = RewardedTypeModel.withTypeNameOrUnknown(rewardedTypeString)
        return when (rewardedType) {

            RewardedTypeModel.REWARDED_VIDEO ->
                InterceptableNetworkAd(
                    createRewardedVideoNetworkAd(network, level, tag, rewardedViewerListener, placementName),
                    interceptors
                )

            // Both types use the same adapter; the exact type is passed through so the adapter's
            // rewardedType still tells them apart.
            RewardedTypeModel.REWARDED_INTERSTITIAL,
            RewardedTypeModel.INTERSTITIAL_ADAPTED_FOR_REWARDED ->
                InterceptableNetworkAd(
                    createInterstitialAdaptedRewardedVideo(
                        network, level, tag, rewardedType, config, rewardedViewerListener, placementName
                    ),
                    interceptors
                )

            RewardedTypeModel.UNKNOWN -> {
                throw UnsupportedAdNetworkException(
                    network.jsonName,
                    AdTypeModel.REWARDED
                )
            }
        }
    }

    /**
     * A null config becomes an empty map because the adapter's config property is non-null.
     */
    private fun createInterstitialAdaptedRewardedVideo(
            network: NetworkModel,
            waterfallLevel: Int,
            tag: String,
            rewardedType: RewardedTypeModel,
            config: Map<String, String>?,
            rewardedViewerListener: RewardNetworkAdViewerListener,
            placementName: String? = ""
    ): NetworkAd =
        RewardedInterstitialAdapterNetworkAd(
            waterfallLevel, tag, network, config ?: emptyMap(),
            rewardedType,
            rewardedViewerListener,
            placementName
        )

    /**
     * Only ADMOB and APPLOVIN get a concrete rewarded-video ad; any other network throws with the
     * REWARDED ad type.
     */
    @Throws(UnsupportedAdNetworkException::class)
    private fun createRewardedVideoNetworkAd(
        network: NetworkModel,
        waterfallLevel: Int,
        tag: String,
        rewardedViewerListener: RewardNetworkAdViewerListener,
        placementName: String?
    ): NetworkAd =
        when (network) {
            NetworkModel.ADMOB ->
                AdmobRewardedVideoNetworkAd(waterfallLevel, tag, rewardedViewerListener, placementName)
            NetworkModel.APPLOVIN ->
                AppLovinMaxRewardedVideoNetworkAd(waterfallLevel, tag, rewardedViewerListener, placementName)
            else -> throw UnsupportedAdNetworkException(
                network.jsonName, AdTypeModel.REWARDED
            )
        }
}
