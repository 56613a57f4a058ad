package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * A rule that says when a loaded ad is good enough to stop looking for a better one.
 */
interface SatisfactionPolicy {
    fun isMet(networkAd: NetworkAd): Boolean
    fun description(): String
}
