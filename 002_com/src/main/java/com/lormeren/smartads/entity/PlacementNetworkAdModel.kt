package com.lormeren.smartads.entity

import com.lormeren.smartads.networkAd.NetworkAd

/**
 * The ad ready for one placement, if any.
 */
class PlacementNetworkAdModel(
    val placementName: String,
    var networkAd: NetworkAd?
)
