package com.lormeren.smartads.adloader.policy

import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Met by an ad from one of the given networks (the networks that must be shown).
 */
class NetworkProviderPolicy(val networks: List<NetworkModel>) : SatisfactionPolicy {
    override fun isMet(networkAd: NetworkAd): Boolean = networkAd.definedNetwork in networks

    override fun description(): String = "NetworkProviderPolicy(networks = $networks)"
}
