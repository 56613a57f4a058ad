/*
 * Turns a configured network name into a standard banner ad. The ad is wrapped in
 * InterceptableNetworkAd so that the given interceptors apply to it. Only Admob and AppLovin are
 * supported. The object keeps no state.
 */
package com.lormeren.smartads.adtype.standard.network

import com.lormeren.smartads.common.exception.UnsupportedAdNetworkException
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

object StandardNetworkFactory {

    /**
     * Thrown for any network other than the two supported ones.
     */
    @Throws(UnsupportedAdNetworkException::class)
    fun createStandardNetworkAd(
        networkName: String,
        level: Int,
        tag: String,
        interceptors: List<NetworkAdInterceptor>,
        viewerListener: NetworkAdViewerListener,
        placementName: String?
    ): NetworkAd {

        val model = NetworkModel.withName(networkName)
        // Any model other than ADMOB or APPLOVIN throws, carrying the model's jsonName and the
        // STANDARD ad type.
        return when (model) {
            NetworkModel.ADMOB -> InterceptableNetworkAd(
                AdmobStandardNetworkAd(
                    level,
                    tag,
                    viewerListener,
                    placementName
                ),
                interceptors
            )

            NetworkModel.APPLOVIN -> InterceptableNetworkAd(
                AppLovinMaxStandardNetworkAd(
                    level,
                    tag,
                    viewerListener,
                    placementName
                ),
                interceptors
            )

            else -> throw UnsupportedAdNetworkException(model.jsonName, AdTypeModel.STANDARD)
        }
    }
}
