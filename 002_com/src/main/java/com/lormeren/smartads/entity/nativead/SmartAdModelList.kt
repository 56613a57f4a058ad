/*
 * Wraps the nullable list of NativeAdLayout entries found under the JSON key smartads.
 */
package com.lormeren.smartads.entity.nativead

import com.google.gson.annotations.SerializedName

data class SmartAdModelList(
    @SerializedName("smartads")
    val smartAdsModel: ArrayList<NativeAdLayout>? = null
)
