/*
 * A base network ad interceptor that allows every call and ignores every notification, load result
 * and selfDestroy. A subclass overrides only the hooks it needs; the rest keep allowing and
 * ignoring.
 */
package com.lormeren.smartads.networkAd.interceptor

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdRequestError

/**
 * An interceptor that allows every call and does nothing; subclasses override what they need.
 */
abstract class AbstractNetworkAdInterceptor : NetworkAdInterceptor {
    /**
     * A subclass refuses one kind of call by returning false from the matching check; the other
     * checks stay true.
     */
    override fun canRequestAd(networkAd: NetworkAd): Boolean = true
    override fun canPresentAd(networkAd: NetworkAd): Boolean = true
    override fun canPause(networkAd: NetworkAd): Boolean = true
    override fun canResume(networkAd: NetworkAd): Boolean = true
    override fun canReset(networkAd: NetworkAd): Boolean = true
    override fun canDestroy(networkAd: NetworkAd): Boolean = true

    /**
     * Called for calls that were allowed; empty here.
     */
    override fun request(networkAd: NetworkAd) {}
    override fun present(networkAd: NetworkAd) {}
    override fun pause(networkAd: NetworkAd) {}
    override fun resume(networkAd: NetworkAd) {}
    override fun reset(networkAd: NetworkAd) {}
    override fun destroy(networkAd: NetworkAd) {}

    override fun onNetworkFinishLoadAd(networkAd: NetworkAd) {}
    override fun onNetworkFailedLoadAd(networkAd: NetworkAd, error: NetworkAdRequestError) {}

    override fun selfDestroy() {}
}
