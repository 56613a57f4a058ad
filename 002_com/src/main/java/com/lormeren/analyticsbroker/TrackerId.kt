/*
 * Lists the supported tracking SDKs, each paired with a privacyName string.
 */
package com.lormeren.analyticsbroker

/**
 * Enum representing each one of supported SDKs
 */
internal enum class TrackerId(val privacyName: String) {

    ADJUST("Adjust"),
    FIREBASE("Firebase"),
    FACEBOOK("Facebook"),
}
