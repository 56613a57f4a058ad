package com.lormeren.smartads.configrepository.jsonModel

import com.google.gson.annotations.SerializedName

/**
 * One ad format's block: its global tags, placements, waterfall and attributes.
 */
data class Fullscreen(
    @SerializedName("globalTagList") val globalTagList: MutableList<GlobalTag>?,
    @SerializedName("placements") val placements: MutableList<Placement>,
    @SerializedName("waterfall") val waterfall: Waterfall,
    @SerializedName("attributes") val attributes: List<Attribute>
)
