/*
 * Holds the adjust_prefix flag that setup reads from the plugin configuration (null until then)
 * and tells the SmartAds events apart: the broker names them with the "ads_" prefix.
 */
package com.lormeren.analyticsbroker.utils

internal object ValidationTypeEventSmartAds {
    private var adjustPrefixEnabled: Boolean? = null

    fun setAdjustPrefixEnabled(value: Boolean) {
        adjustPrefixEnabled = value
    }

    fun isAdjustPrefixEnabled(): Boolean? = adjustPrefixEnabled

    fun isTypeSmartAds(eventName: String?): Boolean = eventName?.startsWith("ads_") == true
}
