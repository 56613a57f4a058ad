/*
 * Applies session bookkeeping to the SessionDataStore. It adds elapsed seconds to both current and
 * total time while stamping the keep-alive date, and it advances the session counter.
 */
package com.lormeren.analyticsbroker.session

import java.util.Date

internal class SessionTimeKeeper(private val dataStore: SessionDataStore) {

    /**
     * Adds the provided number of seconds to the current session time.
     */
    fun addSessionTime(seconds: Long) {
        dataStore.currentSessionTime += seconds
        dataStore.totalSessionTime += seconds
        dataStore.lastSessionKeepAlive = Date()
    }

    /**
     * Increments the session number register
     */
    fun incrementSessionNumber(): Long {
        // A stored number below 1, such as a fresh 0, restarts the count at 1, so the first
        // session is number 1.
        val newSessionNumber = if (dataStore.sessionNumber < 1) { 1 } else { dataStore.sessionNumber + 1 }
        dataStore.sessionNumber = newSessionNumber
        return newSessionNumber
    }
}
