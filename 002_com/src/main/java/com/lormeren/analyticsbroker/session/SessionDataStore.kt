/*
 * Declares the persisted session state that SessionManager and SessionTimeKeeper read and update:
 * a counter, durations and timestamps.
 */
package com.lormeren.analyticsbroker.session

import java.util.Date

internal interface SessionDataStore {
    var sessionNumber: Long
    var sessionTimeout: Long
    var currentSessionTime: Long
    var totalSessionTime: Long
    var lastSessionKeepAlive: Date?
    var lastSessionBreak: Date?
    var lastSessionStartUtc: String
}
