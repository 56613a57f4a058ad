/*
 * Wraps a NetworkAd so that a list of interceptors can veto and observe each lifecycle call before
 * it reaches the wrapped ad. Every action (load, present, pause, resume, reset, destroy) follows
 * the same two-phase order: first every interceptor is asked whether it may proceed, and only if
 * all agree is each one notified, after which the call is forwarded. The wrapper also puts itself
 * in as the wrapped ad's load listener. Load results therefore pass through the interceptors
 * before reaching the listener the ad had originally, and all property reads and writes go
 * straight through to the wrapped ad.
 */
package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.entity.AdConfig
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.RewardedTypeModel
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdLoaderListener
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import java.math.BigDecimal

class InterceptableNetworkAd(val networkAd: NetworkAd,
                             private val interceptors: List<NetworkAdInterceptor>) :
        NetworkAd, NetworkAdLoaderListener {
    /**
     * Property initializers run before the init block, so this captures the wrapped ad's original
     * listener before the init block replaces it with the wrapper; declaring this after the init
     * block would capture the wrapper itself and loop callbacks back into it.
     */
    override var adLoaderListener: NetworkAdLoaderListener? = networkAd.adLoaderListener

    init {
        // Route the wrapped ad's load callbacks through the interceptors first
        networkAd.adLoaderListener = this
    }

    override var level: Int
        get() = networkAd.level
        set(value) {
            networkAd.level = value
        }
    override var requestedNetwork: NetworkModel
        get() = networkAd.requestedNetwork
        set(value) {networkAd.requestedNetwork = value}
    override var definedNetwork: NetworkModel
        get() = networkAd.definedNetwork
        set(value) {networkAd.definedNetwork = value}
    override var definedTag: String
        get() = networkAd.definedTag
        set(value) {networkAd.definedTag = value}
    override var requestedTag: String
        get() = networkAd.requestedTag
        set(value) {networkAd.requestedTag = value}
    override var rewardedType: RewardedTypeModel
        get() = networkAd.rewardedType
        set(value) {networkAd.rewardedType = value}
    override var placementName: String?
        get() = networkAd.placementName
        set(value) {networkAd.placementName = value}
    override var revenue: BigDecimal
        get() = networkAd.revenue
        set(value) {networkAd.revenue = value}

    override var networkName: String
        get() = networkAd.networkName
        set(value) {networkAd.networkName = value}
    override var adFormat: String
        get() = networkAd.adFormat
        set(value) {networkAd.adFormat = value}
    override var adUnitId: String
        get() = networkAd.adUnitId
        set(value) {networkAd.adUnitId = value}
    override val isLoaded: Boolean
        get() = networkAd.isLoaded
    override val isInitialized: Boolean
        get() = networkAd.isInitialized

    /**
     * Interceptors are consulted in list order and the first denial stops the loop, so later ones
     * are never asked. A denied load is reported as an OTHER failure to the outer listener rather
     * than thrown. No interceptor's onNetworkFailedLoadAd hook is invoked, because the failure
     * does not come through the wrapped ad.
     */
    override fun loadAd() {
        for (interceptor in interceptors) {
            if (!interceptor.canRequestAd(this)) {
                adLoaderListener?.onNetworkFailedLoadAd(
                        this,
                        NetworkAdRequestError(NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, "Could not request ad due to an interceptor deny"))
                return
            }
        }
        // Interceptors are notified only after all of them allowed the request, and before the
        // wrapped load starts. This lets them start timers or counters that may see the load's
        // result come back.
        interceptors.forEach { it.request(this) }
        networkAd.loadAd()
    }

    /**
     * Unlike loadAd, a denial here throws a RuntimeException to the caller instead of reporting
     * through a listener.
     */
    override fun presentAd(config: AdConfig?) {
        for (interceptor in interceptors) {
            if (!interceptor.canPresentAd(this)) {
                throw RuntimeException()
            }
        }
        interceptors.forEach { it.present(this) }
        networkAd.presentAd(config)
    }

    /**
     * Pause, resume, reset and destroy return silently when any interceptor denies them, leaving
     * both the interceptors and the wrapped ad untouched.
     */
    override fun pause() {
        for (interceptor in interceptors) {
            if (!interceptor.canPause(this)) {
                return
            }
        }
        interceptors.forEach { it.pause(this) }
        networkAd.pause()
    }

    override fun resume() {
        for (interceptor in interceptors) {
            if (!interceptor.canResume(this)) {
                return
            }
        }
        interceptors.forEach { it.resume(this) }
        networkAd.resume()
    }

    override fun reset() {
        for (interceptor in interceptors) {
            if (!interceptor.canReset(this)) {
                return
            }
        }
        interceptors.forEach { it.reset(this) }
        networkAd.reset()
    }

    override fun selfDestroy() {
        for (interceptor in interceptors) {
            if (!interceptor.canDestroy(this)) {
                return
            }
        }
        interceptors.forEach { it.destroy(this) }
        networkAd.selfDestroy()
    }

    /**
     * Interceptors receive the wrapper (this), while the outer listener receives the ad passed to
     * this callback, which is the wrapped ad when the wrapped ad reports its own result. The
     * parameter shadows the networkAd property here.
     */
    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {
        interceptors.forEach { it.onNetworkFinishLoadAd(this) }
        adLoaderListener?.onNetworkFinishLoadAd(networkAd)
    }

    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {
        interceptors.forEach { it.onNetworkFailedLoadAd(this, error) }
        adLoaderListener?.onNetworkFailedLoadAd(networkAd, error)
    }
}
