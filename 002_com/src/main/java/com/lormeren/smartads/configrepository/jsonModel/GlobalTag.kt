package com.lormeren.smartads.configrepository.jsonModel

import com.google.gson.annotations.SerializedName

/**
 * A network tag: the network's name, the tag (possibly with a query string) and, for rewarded
 * formats, the kind of ad it serves.
 */
data class GlobalTag(
    @SerializedName("network") val network: String,
    @SerializedName("value") val value: String,
    @SerializedName("bannerType") val bannerType: String?
)
