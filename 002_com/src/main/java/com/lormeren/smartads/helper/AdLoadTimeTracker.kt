/*
 * Sends one analytics trace start and one trace stop for each ad type, both named
 * "<adType>_load_time", through sendTriggerToAnalyticsBroker. Two flag maps record which ad types
 * have already fired. They are never cleared, so repeats are ignored for as long as this object
 * lives.
 */
package com.lormeren.smartads.helper

import com.lormeren.smartads.common.sendTriggerToAnalyticsBroker

internal object AdLoadTimeTracker {

    // Each ad type gets a single start and a single stop trace
    private val adTypeLoadTimeMap = mutableMapOf<String, Boolean>()
    private val adTypeStopTimeMap = mutableMapOf<String, Boolean>()

    fun startAdLoadTime(adType: String) {
        if (adTypeLoadTimeMap[adType] == true) return
        adTypeLoadTimeMap[adType] = true

        val params = hashMapOf(
            "name" to "${adType}_load_time"
        )

        sendTriggerToAnalyticsBroker("perform_trace_start", params)
    }

    /**
     * This is guarded separately from the start, so a stop is sent even when no start was sent for
     * that ad type.
     */
    fun stopAdLoadTime(networkName: String, adType: String, mediationSdk: String) {
        if (adTypeStopTimeMap[adType] == true) return
        adTypeStopTimeMap[adType] = true

        val params = hashMapOf(
            "name" to "${adType}_load_time",
            Constants.PERF_NETWORK_NAME to networkName,
            Constants.PERF_MEDIATION_SDK to mediationSdk
        )

        sendTriggerToAnalyticsBroker("perform_trace_stop", params)
    }
}
