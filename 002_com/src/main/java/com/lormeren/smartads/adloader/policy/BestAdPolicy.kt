package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Met only by an ad from the top of the waterfall (level 0): nothing better can come.
 */
class BestAdPolicy : SatisfactionPolicy {
    override fun isMet(networkAd: NetworkAd): Boolean = networkAd.level == 0

    override fun description(): String = "BestAdPolicy"
}
