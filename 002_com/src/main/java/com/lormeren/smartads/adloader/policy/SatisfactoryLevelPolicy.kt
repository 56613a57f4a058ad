package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Met by an ad from one of the first satisfactoryLevel tags of the waterfall; for example, level 3
 * is met by ads at levels 0, 1 and 2.
 */
class SatisfactoryLevelPolicy(val satisfactoryLevel: Int) : SatisfactionPolicy {
    override fun isMet(networkAd: NetworkAd): Boolean = networkAd.level < satisfactoryLevel

    override fun description(): String = "SatisfactoryLevelPolicy(level = $satisfactoryLevel)"
}
