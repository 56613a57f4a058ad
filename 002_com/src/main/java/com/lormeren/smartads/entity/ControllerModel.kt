/*
 * The ad formats whose controllers AdTypeManager can build, as a SmartAds_Initialize or
 * SmartAds_Destroy trigger names them in its "smartads" list.
 */
package com.lormeren.smartads.entity

enum class ControllerModel {
    INTERSTITIAL,
    STANDARD,
    REWARDED,
    NATIVE_AD;

    companion object {
        /**
         * Matches the enum name in any letter case, so "native_ad" gives NATIVE_AD.
         * @throws [IllegalArgumentException] if no format has that name.
         */
        fun withName(name: String): ControllerModel =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) }
                ?: throw IllegalArgumentException("Could not convert value ($name) to a ControllerModel")
    }
}
