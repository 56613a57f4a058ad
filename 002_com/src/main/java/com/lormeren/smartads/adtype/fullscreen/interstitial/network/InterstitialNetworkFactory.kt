/*
 * Maps a network name to that network's interstitial implementation and wraps it in
 * InterceptableNetworkAd with the given interceptors, so every caller receives an interceptable
 * NetworkAd. Only ADMOB and APPLOVIN are built; any other NetworkModel throws
 * UnsupportedAdNetworkException naming the network's jsonName.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.network

import com.lormeren.smartads.common.exception.InvalidNetworkException
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

internal object InterstitialNetworkFactory {
    /**
     * @param networkName the name of network
     * @param level priority level.
     * @param tag tag network sending to search for an ad
     */
    @Throws(UnsupportedAdNetworkException::class, InvalidNetworkException::class)
    fun createInterstitialNetworkAd(
        networkName: String,
        level: Int,
        tag: String,
        interceptors: List<NetworkAdInterceptor>,
        viewerListener: NetworkAdViewerListener,
        placementName: String? = "",
    ): NetworkAd {
        return when (val networkModel = NetworkModel.withName(networkName)) {
            // Constructing the AdMob ad starts preloading immediately from its init block.
            NetworkModel.ADMOB -> InterceptableNetworkAd(AdmobInterstitialNetworkAd(level, tag, viewerListener, placementName), interceptors)
            // A null placement reaches AppLovin as the empty string, the same as the default,
            // while AdMob receives the nullable value unchanged.
            NetworkModel.APPLOVIN -> InterceptableNetworkAd(AppLovinMaxInterstitialNetworkAd(level, tag, viewerListener, placementName ?: ""), interceptors)
            else -> throw UnsupportedAdNetworkException(networkModel.jsonName, AdTypeModel.INTERSTITIAL)
        }
    }
}
