/*
 * Gson-mapped banner settings: buffer size, a maximum retry delay, a default refresh rate and
 * per-ad-source refresh overrides keyed by string.
 */
package com.lormeren.smartads.configrepository.admob

import com.google.gson.annotations.SerializedName

data class AdmobBannerConfig(
    @SerializedName("bufferSize") val bufferSize: Int = 5,
    @SerializedName("maxRetryDelay") val maxRetryDelay: Int = 10,
    @SerializedName("defaultRefreshRateInSeconds") val defaultRefreshRateInSeconds: Int = 30,
    @SerializedName("adSourceRefreshRatesInSeconds") val adSourceRefreshRatesInSeconds: Map<String, Int>
)
