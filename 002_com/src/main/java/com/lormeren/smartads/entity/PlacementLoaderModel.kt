package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.AdLoader

/**
 * The loader that fetches ads for one placement, once it is created.
 */
class PlacementLoaderModel(
    val placementName: String,
    var placementLoader: AdLoader?
)
