/*
 * Builds the native-ad network object for a configured network name. NetworkModel.withName
 * resolves the name. AppLovin and AdMob get their native ad classes wrapped in an
 * InterceptableNetworkAd that carries the given interceptors. Any other resolved model throws
 * UnsupportedAdNetworkException for the NATIVE ad type.
 */
package com.lormeren.smartads.adtype.nativead.network

import com.lormeren.smartads.common.exception.InvalidNetworkException
import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

/**
 * @suppress
 * @hidden
 * Factory to create a [NetworkAd] of its specific type based on its name.
 */
internal object NativeAdNetworkFactory {
    /**
     * The exceptions are declared so Java callers can catch them.
     */
    @Throws(UnsupportedAdNetworkException::class, InvalidNetworkException::class)
    fun createNativeAdNetworkAd(
        networkName: String,
        level: Int,
        tag: String,
        interceptors: List<NetworkAdInterceptor>,
        viewerListener: NetworkAdViewerListener,
        placementName: String? = "",
    ): NetworkAd =
        when (val model = NetworkModel.withName(networkName)) {
            // A null placement is passed on as the empty string, the same as the
            // default.
            NetworkModel.APPLOVIN -> InterceptableNetworkAd(
                AppLovinMaxNativeNetworkAd(level, tag, viewerListener, placementName ?: ""),
                interceptors
            )
            NetworkModel.ADMOB -> InterceptableNetworkAd(
                AdmobNativeAdNetworkAd(level, tag, viewerListener, placementName ?: ""),
                interceptors
            )
            else -> throw UnsupportedAdNetworkException(model.jsonName, AdTypeModel.NATIVE)
        }
}
