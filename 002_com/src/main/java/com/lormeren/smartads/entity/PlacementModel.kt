package com.lormeren.smartads.entity

/**
 * The tags and networks that serve one placement (or GLOBAL), in waterfall order.
 */
data class PlacementModel(
    val placementName: String?,
    val adUnitName: String?,
    val tagsPlacement: List<String>?,
    val netWorksPlacement: List<String>?
)
