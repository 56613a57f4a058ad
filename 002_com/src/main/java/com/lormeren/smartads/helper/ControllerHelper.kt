/*
 * Turns parallel lists of network names and tags into NetworkAd instances by sending each entry to
 * the factory for its ad type. It also assembles interceptor lists. createNetworkAds walks the
 * lists in order, passes each position on as the ad's level, and drops entries whose creation
 * returns null. buildNetworkAdInterceptorList works on its own and produces a list of the same
 * type that createNetworkAds accepts as interceptors.
 */
package com.lormeren.smartads.helper

import com.lormeren.smartads.adtype.fullscreen.interstitial.network.InterstitialNetworkFactory
import com.lormeren.smartads.adtype.fullscreen.rewarded.network.RewardedNetworkFactory
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardNetworkAdViewerListener
import com.lormeren.smartads.adtype.nativead.network.NativeAdNetworkFactory
import com.lormeren.smartads.adtype.standard.network.StandardNetworkFactory
import com.lormeren.smartads.common.exception.InvalidNetworkException
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import com.lormeren.smartads.networkAd.interceptor.impl.NetworkRequestCounterController
import com.lormeren.smartads.networkAd.interceptor.impl.NetworkRequestTimeoutController

import java.security.InvalidParameterException

internal class ControllerHelper {

    companion object {

        /**
         * tags and, when given, rewardedTypes must have at least networks.size entries, because
         * they are read by the same index; a shorter list throws IndexOutOfBoundsException.
         */
        fun createNetworkAds(
                adType: AdTypeModel,
                networks: List<String>,
                tags: List<String>,
                interceptors: List<NetworkAdInterceptor>,
                viewerListener: NetworkAdViewerListener,
                rewardedTypes: List<String>? = null,
                logger: SmartAdsLogger? = null,
                placementName: String = ""
        ): List<NetworkAd> {
            val ads: MutableList<NetworkAd> = mutableListOf()
            logger?.verbose("Initializing ${networks.size} networkAd(s)")
            logger?.verbose("Starting loader for placement $placementName")

            // Levels follow the original positions. If the entry at 1 returns null, the result
            // holds the ads at levels 0 and 2 and is shorter than networks.
            for (i in networks.indices) {
                val network = createNetworkAd(
                        adType,
                        networks[i],
                        tags[i],
                        rewardedTypes?.get(i),
                        i,
                        interceptors,
                        viewerListener,
                        logger,
                        placementName
                )
                network?.let {
                    ads.add(it)
                    logger?.verbose(" - ", it)
                }
            }
            return ads
        }

        /**
         * Returns null for UNKNOWN types and for the two caught network exceptions, which are
         * logged when a logger exists. Any other exception propagates through createNetworkAds,
         * including the InvalidParameterException for a rewarded entry that has no rewarded type.
         */
        private fun createNetworkAd(
                adType: AdTypeModel,
                network: String,
                tag: String,
                rewardedType: String? = null,
                level: Int,
                interceptors: List<NetworkAdInterceptor>,
                viewerListener: NetworkAdViewerListener,
                logger: SmartAdsLogger? = null,
                placementName: String = ""
        ): NetworkAd? {
            try {
                // Runs before the type dispatch for every ad type, so an exception here skips the
                // factory call; the decoded map is passed on only for rewarded ads.
                val tagMap = URLHelper.decodeQueryString(tag)
                return when (adType) {
                    AdTypeModel.STANDARD -> StandardNetworkFactory.createStandardNetworkAd(
                            network, level, tag, interceptors, viewerListener, placementName)
                    AdTypeModel.INTERSTITIAL -> InterstitialNetworkFactory.createInterstitialNetworkAd(
                            network, level, tag, interceptors, viewerListener, placementName)
                    AdTypeModel.NATIVE -> NativeAdNetworkFactory.createNativeAdNetworkAd(
                            network, level, tag, interceptors, viewerListener, placementName)
                    // Both rewarded variants share one factory. The viewer must be a
                    // RewardNetworkAdViewerListener here, or the cast throws ClassCastException.
                    AdTypeModel.REWARDED, AdTypeModel.REWARDED_INTERSTITIAL -> {
                        rewardedType?.let {
                            RewardedNetworkFactory.createRewardedVideoNetworkAd(
                                    networkName = network,
                                    tag = tag,
                                    rewardedTypeString = it,
                                    level = level,
                                    config = tagMap,
                                    interceptors = interceptors,
                                    rewardedViewerListener = viewerListener as RewardNetworkAdViewerListener,
                                    placementName = placementName
                            )
                        } ?: throw InvalidParameterException("For rewarded networks, rewardedTypes should be declared")
                    }
                    AdTypeModel.UNKNOWN -> {
                        logger?.warn("Invalid network type for definedTag ${tag}")
                        return null
                    }
                }
            } catch (e: UnsupportedAdNetworkException) {
                e.message?.let { logger?.error(it) }
            } catch (e: InvalidNetworkException) {
                e.message?.let { logger?.error(it) }
            }
            return null
        }

        /**
         * Builds the list in a fixed order: a request counter controller when counter configs are
         * given, then a timeout controller when a timeout is given, then the caller's
         * interceptors. For example, both settings plus interceptors [a, b] give [counter,
         * timeout, a, b]; with both null the result holds only a and b.
         */
        fun buildNetworkAdInterceptorList(
                adType: AdTypeModel,
                networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>?,
                networkRequestTimeout: Int?,
                interceptors: List<NetworkAdInterceptor>
        ): List<NetworkAdInterceptor> {

            val interceptorList = mutableListOf<NetworkAdInterceptor>()
            // Any non-null map adds the counter controller, even an empty one, and the controller
            // receives the ad type's logValue.
            if (networkRequestCounterConfigs != null) {
                interceptorList.add(
                        NetworkRequestCounterController(
                                networkRequestCounterConfigs,
                                adType.logValue
                        )
                )
            }
            networkRequestTimeout?.let { timeout ->
                interceptorList.add(
                        NetworkRequestTimeoutController(
                                timeout,
                                adType
                        )
                )
            }
            // Caller interceptors always come last, after any built-in controllers.
            interceptorList.addAll(interceptors)
            return interceptorList
        }

    }

}
