/*
 * Binds the JSON "smartads" object to a NativeAdLayout and hands it to AdConfig.
 */
package com.lormeren.smartads.entity.nativead

import com.lormeren.smartads.entity.AdConfig
import com.google.gson.annotations.SerializedName

data class NativeAdConfig(
        @SerializedName("smartads") val adLayout: NativeAdLayout
) : AdConfig(adLayout)
