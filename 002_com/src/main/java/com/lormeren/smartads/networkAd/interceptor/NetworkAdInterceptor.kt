package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * Sits in front of a network ad (see InterceptableNetworkAd): it may refuse each call, is told of
 * each call it allowed and sees the ad's load results.
 */
interface NetworkAdInterceptor {
    fun canRequestAd(networkAd: NetworkAd): Boolean
    fun canPresentAd(networkAd: NetworkAd): Boolean
    fun canPause(networkAd: NetworkAd): Boolean
    fun canResume(networkAd: NetworkAd): Boolean
    fun canReset(networkAd: NetworkAd): Boolean
    fun canDestroy(networkAd: NetworkAd): Boolean

    fun request(networkAd: NetworkAd)
    fun present(networkAd: NetworkAd)
    fun pause(networkAd: NetworkAd)
    fun resume(networkAd: NetworkAd)
    fun reset(networkAd: NetworkAd)
    fun destroy(networkAd: NetworkAd)

    fun onNetworkFinishLoadAd(networkAd: NetworkAd)
    fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError)

    fun selfDestroy()
}
