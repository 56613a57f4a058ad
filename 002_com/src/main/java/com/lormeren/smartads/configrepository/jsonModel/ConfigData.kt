/*
 * The ad configuration as it is written in JSON (remote, saved or raw): its version, its
 * environment and one block per ad format.
 */
package com.lormeren.smartads.configrepository.jsonModel

import com.google.gson.annotations.SerializedName

data class ConfigData(
    @SerializedName("configurationVersion") val configurationVersion: Int?,
    @SerializedName("environment") val environment: String?,
    @SerializedName("standard") val standard: Standard,
    @SerializedName("fullscreen") val fullscreen: Fullscreen,
    @SerializedName("rewardedVideo") val rewardedVideo: RewardedVideo,
    @SerializedName("nativeAds") val nativeAds: NativeAds
)
