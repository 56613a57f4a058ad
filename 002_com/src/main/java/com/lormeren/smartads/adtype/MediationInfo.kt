/*
 * Which network mediated the last ad of one type and which network and tag it mediated, as set by
 * the AdMob custom events that serve it; MediationHelper reads it to name the network that really
 * served the ad, and reset clears it for the next load. Each ad type keeps its own object.
 */
package com.lormeren.smartads.adtype

import com.lormeren.smartads.entity.NetworkModel

open class MediationInfo {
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
