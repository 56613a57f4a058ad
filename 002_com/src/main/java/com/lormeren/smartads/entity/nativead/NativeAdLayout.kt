/*
 * Pairs the native ad format and theme, read from their JSON keys, as an AdLayout.
 */
package com.lormeren.smartads.entity.nativead

import com.lormeren.smartads.entity.AdLayout
import com.google.gson.annotations.SerializedName

data class NativeAdLayout(
        @SerializedName("native_ad_format") val nativeAdFormat: NativeAdFormat,
        @SerializedName("native_ad_theme") val nativeAdTheme: NativeAdTheme
) : AdLayout()
