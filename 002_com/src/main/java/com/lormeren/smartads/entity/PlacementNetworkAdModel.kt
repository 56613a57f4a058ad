package com.lormeren.smartads.entity

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * The ad ready for one placement, if any.
 */
class PlacementNetworkAdModel(
    val placementName: String,
    var networkAd: NetworkAd?
)

/**
 * Takes a closed ad out of the entries that hold it and gives it back that entry's name, so that
 * its reload lands there again.
 */
fun List<PlacementNetworkAdModel>.releaseClosedAd(networkAd: NetworkAd) {
    forEach {
        if (it.networkAd === networkAd) {
            it.networkAd = null
            networkAd.placementName = it.placementName
        }
    }
}
