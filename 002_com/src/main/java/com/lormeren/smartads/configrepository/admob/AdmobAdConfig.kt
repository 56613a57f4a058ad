/*
 * Gson-mapped per-format setting holding only a buffer size, default 5.
 */
package com.lormeren.smartads.configrepository.admob

import com.google.gson.annotations.SerializedName

data class AdmobAdConfig(
    @SerializedName("bufferSize") val bufferSize: Int = 5
)
