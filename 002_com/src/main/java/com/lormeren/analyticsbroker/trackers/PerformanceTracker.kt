/*
 * Wraps Firebase Performance custom traces keyed by the "name" entry of a data map, so start and
 * stop can be called from different places that share only that name. start creates and starts a
 * trace and records SystemClock.elapsedRealtime; stop finds the trace, adds attributes, stops it
 * and logs the elapsed time. Both maps are concurrent and their entries for a key are removed on
 * stop.
 */
package com.lormeren.analyticsbroker.trackers

import android.os.SystemClock

import com.lormeren.appengine.log.Logger
import com.google.firebase.Firebase
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.performance

import java.util.Locale
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

internal object PerformanceTracker {
    private const val TRACE_NAME = "name"
    /**
     * A second start with the same name overwrites the entry, so only the newest trace for a name
     * can be stopped.
     */
    private val traceMap: MutableMap<String, Trace> = ConcurrentHashMap()
    private val startTimeMap: MutableMap<String, Long> = ConcurrentHashMap()
    private val logger: Logger = Logger.getLogger(
        "analyticsbroker",
        PerformanceTracker::class.java.name
    )

    fun start(data: Map<String, Any?>?) {
        if (data == null || !data.containsKey(TRACE_NAME)) {
            logger.error("Start: No performance trace name provided")
            return
        }
        // The name value is stringified, so a name of 7 and "7" refer to the same trace.
        val key = data[TRACE_NAME].toString()
        val trace = Firebase.performance.newTrace(key)
        addAttributesToTrace(data, trace)
        trace.start()
        traceMap[key] = trace
        startTimeMap[key] = SystemClock.elapsedRealtime()
        logger.verbose("Started performance trace: $key")
    }

    fun stop(data: Map<String, Any?>?) {
        if (data == null || !data.containsKey(TRACE_NAME)) {
            logger.verbose("Stop: No performance trace name provided")
            return
        }
        val key = data[TRACE_NAME].toString()
        val trace = traceMap[key]
        if (trace == null) {
            logger.warn("No started performance trace found for key: $key")
            return
        }
        // Attributes given at stop are added to those set at start; every entry except the name
        // and those without a value becomes a string attribute.
        addAttributesToTrace(data, trace)
        trace.stop()
        val elapsedTime = SystemClock.elapsedRealtime() - startTimeMap[key]!!
        traceMap.remove(key)
        startTimeMap.remove(key)
        logger.verbose(
            "Stopped performance trace: " + key + " - elapsed time: " +
                    formatElapsedTime(elapsedTime)
        )
    }

    /**
     * Example: 65432 ms gives seconds 65 and milliseconds 432, formatted "65:432"; 1500 ms gives
     * "01:500". Seconds are not wrapped into minutes.
     */
    private fun formatElapsedTime(elapsedTimeMs: Long): String {
        val seconds = elapsedTimeMs / 1000
        val milliseconds = elapsedTimeMs % 1000
        return String.format(Locale.US, "%02d:%03d", seconds, milliseconds)
    }

    private fun addAttributesToTrace(data: Map<String, Any?>, trace: Trace) {
        val attributes = LinkedHashMap<String, Any>()
        for ((key, value) in data) {
            if (key == TRACE_NAME) {
                continue
            }
            attributes[key] = value ?: continue
        }
        for ((key, value) in attributes) {
            trace.putAttribute(key, value.toString())
        }
    }
}
