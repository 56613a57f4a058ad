package com.lormeren.smartads.configrepository.jsonModel

import com.google.gson.annotations.SerializedName

/**
 * A format's waterfall; without a name the format has none.
 */
data class Waterfall(
    @SerializedName("name") val name: String?,
    @SerializedName("attributes") val attributes: List<Attribute>
)
