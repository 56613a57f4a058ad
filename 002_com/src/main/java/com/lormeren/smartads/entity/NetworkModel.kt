/*
 * Enumerates the supported ad networks with their config name, activity class prefixes and the
 * names used for mediation, privacy and SDK reporting. The companion resolves a config string to a
 * constant and tells whether an activity belongs to a network by its class name prefix.
 */
package com.lormeren.smartads.entity

import com.lormeren.smartads.common.exception.InvalidNetworkException

/** Class representing networks.
 */
enum class NetworkModel(
    val jsonName: String,
    private val activityPrefixList: List<String>,
    val paramTagMediation: String,
    val privacyName: String,
    val tagMediate: String,
    val sdkName: String
) {
    ADMOB(
        jsonName = "ADMOB",
        activityPrefixList = listOf("com.admob"),
        paramTagMediation = "adUnitID",
        privacyName = "Admob",
        tagMediate = "",
        sdkName = "Admob"
    ),
    APPLOVIN(
        jsonName = "APPLOVIN",
        activityPrefixList = listOf("com.applovin"),
        paramTagMediation = "adUnitID",
        privacyName = "AppLovin",
        tagMediate = "",
        sdkName = "AppLovin"
    ),
    /**
     * An empty prefix list means isNetworkActivity never matches for AMAZON.
     */
    AMAZON(
        jsonName = "AMAZON",
        activityPrefixList = emptyList(),
        paramTagMediation = "com.amazon",
        privacyName = "",
        tagMediate = "",
        sdkName = "Amazon"
    ),
    ADX(
        jsonName = "ADX",
        activityPrefixList = emptyList(),
        paramTagMediation = "adUnitID",
        privacyName = "",
        tagMediate = "",
        sdkName = "Adx"
    );

    companion object {

        /**
         * Function that returns true if the string starts with any of the network activity prefixes.
         * @param[activityName] network activity string
         */
        fun isNetworkActivity(activityName: String): Boolean {
            // Returns true if any prefix of any network matches; for example, "com.applovin.sdk.X"
            // matches APPLOVIN. The check is case sensitive.
            return values().any { network ->
                network.activityPrefixList.any { activityName.startsWith(it) }
            }
        }

        /**
         * Function that takes a string and returns the corresponding enum value.
         * Throws an exception if no value was found
         * @throws [InvalidNetworkException] if it could not find a NetworkModel value.
         */
        @Throws(InvalidNetworkException::class)
        fun withName(jsonName: String): NetworkModel {
            // Compares against the config name exactly and case sensitively, in declaration order,
            // so "admob" throws InvalidNetworkException while "ADMOB" returns ADMOB.
            values().forEach {
                if (it.jsonName == jsonName)
                    return it
            }
            throw InvalidNetworkException("Could not convert value ($jsonName) to a NetworkModel")
        }
    }
}
