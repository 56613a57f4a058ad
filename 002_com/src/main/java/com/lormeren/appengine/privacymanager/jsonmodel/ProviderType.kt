package com.lormeren.appengine.privacymanager.jsonmodel

import com.google.gson.annotations.SerializedName

/**
 * The kinds of providers a permission applies to, with the lowercase value used in JSON.
 */
enum class ProviderType(val value: String) {
    @SerializedName("analytics")
    ANALYTICS("analytics"),
    @SerializedName("push")
    PUSH("push"),
    @SerializedName("crash")
    CRASH("crash"),
    @SerializedName("monetization")
    MONETIZATION("monetization");

    companion object {
        fun fromValue(value: String): ProviderType? = values().find { it.value == value }
    }
}
