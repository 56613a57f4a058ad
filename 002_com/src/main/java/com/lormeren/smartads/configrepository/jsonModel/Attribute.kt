package com.lormeren.smartads.configrepository.jsonModel

import com.google.gson.annotations.SerializedName

/**
 * A named attribute, written as text, with the type its text is read as.
 */
data class Attribute(
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: String,
    @SerializedName("validatorType") val validatorType: ValidatorType
)
