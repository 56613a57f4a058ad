package com.lormeren.smartads.configrepository.jsonModel

import com.google.gson.annotations.SerializedName

/**
 * A placement: its name, whether it is active, its attributes and its own tags, if any.
 */
data class Placement(
    @SerializedName("name") val name: String,
    @SerializedName("active") val active: Boolean,
    @SerializedName("attributes") val attributes: List<Attribute>,
    @SerializedName("tagsList") val tagsList: List<GlobalTag>?
)
