/*
 * Enumerates the reasons an ad impression did not happen; each entry carries its reported form as
 * a lowercase string in reason.
 */
package com.lormeren.smartads.helper

enum class ImpressionMissReason(val reason: String) {
    COOLDOWN("cooldown"),
    SMARTADS_NOT_INITIALIZED("smartads_not_initialized"),
    NO_FILL_FULL_WATERFALL("no_fill_full_waterfall"),
    NO_FILL_PARTIAL_WATERFALL("no_fill_partial_waterfall"),
    SDK_NO_ANSWER("sdk_no_answer"),
    AD_FAILED_TO_LOAD("ad_failed_to_load"),
    AD_EXPIRED("ad_expired"),
    AD_PRESENTATION_ERROR("ad_presentation_error"),
    OFFLINE("offline"),
    PROBABILITY("probability")
}
