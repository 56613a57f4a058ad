/*
 * Which network mediated the last standard ad and which network and tag it mediated, as set by the
 * AdMob custom events that serve it; MediationHelper reads it to name the network that really
 * served the ad, and reset clears it for the next load.
 */
package com.lormeren.smartads.adtype.standard

import com.lormeren.smartads.entity.NetworkModel

object StandardMediationInfo {
    var mediationNetwork: NetworkModel? = null
    var mediatedNetwork: NetworkModel? = null
    var mediatedTag: String? = null

    fun setInfo(mediationNetwork: NetworkModel, mediatedNetwork: NetworkModel, mediatedTag: String?) {
        this.mediationNetwork = mediationNetwork
        this.mediatedNetwork = mediatedNetwork
        this.mediatedTag = mediatedTag
    }

    fun reset() {
        mediationNetwork = null
        mediatedNetwork = null
        mediatedTag = null
    }
}
