/*
 * Enumerates ad types; each has a log name and an event name that defaults to its lowercase, so
 * REWARDED_INTERSTITIAL gives "rewarded interstitial".
 */
package com.lormeren.smartads.entity

import java.util.Locale

/** Class representing the ad types.
 * @param[logValue] Log value string
 * @param[eventValue] Event value string
 */
enum class AdTypeModel(
    val logValue: String,
    val eventValue: String = logValue.lowercase(Locale.ROOT)
) {
    STANDARD("Standard"),
    INTERSTITIAL("Interstitial"),
    REWARDED("Rewarded"),
    REWARDED_INTERSTITIAL("Rewarded Interstitial"),
    NATIVE("Native"),
    UNKNOWN("Unknown")
}
