/*
 * Gson-mapped AdMob settings root: a content rating string plus separate settings for banner,
 * interstitial and rewarded ads.
 */
package com.lormeren.smartads.configrepository.admob

import com.google.gson.annotations.SerializedName

data class AdmobConfig(
    @SerializedName("contentRating") val contentRating: String,
    @SerializedName("banner") val banner: AdmobBannerConfig,
    @SerializedName("interstitial") val interstitial: AdmobAdConfig,
    @SerializedName("rewarded") val rewarded: AdmobAdConfig
)
