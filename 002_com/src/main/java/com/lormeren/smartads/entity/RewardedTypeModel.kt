/*
 * Maps the rewarded-kind names in configuration tags to enum values, ignoring letter case; a name
 * that matches nothing gives null or UNKNOWN, depending on which lookup is used.
 */
package com.lormeren.smartads.entity

/**
 * Kinds of rewarded ad. The configuration names them by their event value.
 */
enum class RewardedTypeModel(val eventValue: String) {
    REWARDED_VIDEO("rewarded_video"),
    REWARDED_INTERSTITIAL("rewarded_interstitial"),
    INTERSTITIAL_ADAPTED_FOR_REWARDED("interstitial_adapted_for_rewarded"),
    UNKNOWN("unknown");

    companion object {
        /**
         * A null or unmatched typeName gives null, so a tag without bannerType gets no rewarded
         * type.
         */
        fun withTypeNameOrNull(typeName: String?): RewardedTypeModel? =
            entries.firstOrNull { it.eventValue.equals(typeName, ignoreCase = true) }

        fun withTypeNameOrUnknown(typeName: String): RewardedTypeModel =
            withTypeNameOrNull(typeName) ?: UNKNOWN
    }
}
