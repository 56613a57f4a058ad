package com.lormeren.smartads.entity

/**
 * A configuration attribute with its typed value.
 */
data class AttributeModel<T>(
    val name: String,
    val value: T
) {
    /**
     * The attributes the code reads, with their names in the configuration and the values used when
     * they are missing or mistyped.
     */
    enum class KnownAttributes(val paramName: String, val defaultValue: Any) {
        MUST_SHOW_ADNETWORKS("must_show_adnetworks", ""),
        SATISFACTORY_LEVEL("satisfactory_level", 0),
        PROBABILITY("probability", 60),
        REQUEST_TIMEOUT_SEC("request_timeout_sec", 30),
        RETRY_DELAY_SEC("retry_delay_sec", 30),
        RETRY_DELAY_SEC_WITH_AD("retry_delay_sec_with_ad", 60),
        COOLDOWN_SEC_BETWEEN_PRESENTATIONS("cooldown_sec_between_presentations", 0),
        EVENTS_BEFORE_PRESENTATION("events_before_presentation", 0)
    }
}
