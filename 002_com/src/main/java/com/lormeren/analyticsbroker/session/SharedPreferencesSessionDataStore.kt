/*
 * Persists session bookkeeping values through SharedPreferenceHandler under fixed keys: four Long
 * counters, two Dates stored as strings, and a raw UTC start string. Date fields pass through
 * DateUtils in both directions, and an empty stored string is read back as null. Every setter
 * writes first and then dumps all seven keys to the debug log, so each log block shows the state
 * after the change.
 */
package com.lormeren.analyticsbroker.session

import com.lormeren.analyticsbroker.utils.DateUtils
import com.lormeren.analyticsbroker.utils.SharedPreferenceHandler
import com.lormeren.appengine.log.Logger

import java.util.Date

internal class SharedPreferencesSessionDataStore(private val sharedPreferenceHandler: SharedPreferenceHandler) :
    SessionDataStore {

    /**
     * Instance logger for date read and write problems; the state dump in
     * logSessionSharedPreferencesState uses its own separate tag.
     */
    private val logger: Logger = Logger.getLogger(
        "analyticsbroker_session",
        javaClass.name
    )

    override var currentSessionTime: Long
        get() {
            return sharedPreferenceHandler.getLong("session_time")
        }

        set(value) {
            sharedPreferenceHandler.saveLong("session_time", value)
            logSessionSharedPreferencesState("session_time")
        }

    override var totalSessionTime: Long
        get() {
            return sharedPreferenceHandler.getLong("total_session_time")
        }

        set(value) {
            sharedPreferenceHandler.saveLong("total_session_time", value)
            logSessionSharedPreferencesState("total_session_time")
        }

    override var sessionNumber: Long
        get() {
            return sharedPreferenceHandler.getLong("session_number")
        }

        set(value) {
            sharedPreferenceHandler.saveLong("session_number", value)
            logSessionSharedPreferencesState("session_number")
        }

    override var sessionTimeout: Long
        get() {
            return sharedPreferenceHandler.getLong("session_timeout")
        }

        set(value) {
            sharedPreferenceHandler.saveLong("session_timeout", value)
            logSessionSharedPreferencesState("session_timeout")
        }

    /**
     * Returns null when nothing usable is stored, so callers must handle a missing keep-alive.
     */
    override var lastSessionKeepAlive: Date?
        get() {
            return retrieveStringPrefAsDate("last_session_keep_alive")
        }

        /**
         * A null value is not written: the previous keep-alive stays in place and only an error is
         * logged.
         */
        set(value) {
            storeDateAsStringPref("last_session_keep_alive", value)
            logSessionSharedPreferencesState("last_session_keep_alive")
        }

    override var lastSessionBreak: Date?
        get() {
            return retrieveStringPrefAsDate("param_date_session_break")
        }

        set(value) {
            storeDateAsStringPref("param_date_session_break", value)
            logSessionSharedPreferencesState("param_date_session_break")
        }

    /**
     * Kept as a plain string with no Date conversion, unlike the keep-alive and break fields.
     */
    override var lastSessionStartUtc: String
        get() {
            return sharedPreferenceHandler.getStr("session_start_date_utc")
        }

        set(value) {
            sharedPreferenceHandler.saveStr("session_start_date_utc", value)
            logSessionSharedPreferencesState("session_start_date_utc")
        }

    /**
     * Shared read path for the two Date-valued keys; an empty string short-circuits to null before
     * DateUtils is asked to parse it.
     */
    private fun retrieveStringPrefAsDate(preferenceKey: String): Date? {
        val dateAsString: String = sharedPreferenceHandler.getStr(preferenceKey)
        if (dateAsString.isEmpty()) {
            logger.debug("$preferenceKey preference is empty or doesn't exist")
            return null
        }
        return DateUtils.getConvertStringDateSessionDate(dateAsString)
    }

    /**
     * Shared write path for Date-valued keys; because null returns early, a stored date cannot be
     * cleared through this store.
     */
    private fun storeDateAsStringPref(preferenceKey: String, dateValue: Date?) {
        if (dateValue == null) {
            logger.error("Tried to store null date on $preferenceKey preference")
            return
        }
        val dateAsString: String = DateUtils.getDateAsString(dateValue)
        sharedPreferenceHandler.saveStr(preferenceKey, dateAsString)
    }

    /**
     * Reads every key back from SharedPreferenceHandler, dates as their raw stored strings, so the
     * dump shows what was saved rather than the argument passed in.
     */
    private fun logSessionSharedPreferencesState(alteredValue: String) {
        val logger = Logger.getLogger(
            "SessionSharedPreferences",
            javaClass.simpleName
        )
        // alteredValue is the key just written, identifying which setter triggered this dump.
        logger.debug("SESSION SHARED PREFERENCES - Editing field: $alteredValue")
        logger.debug("\tsession_time: ${sharedPreferenceHandler.getLong("session_time")}")
        logger.debug("\ttotal_session_time: ${sharedPreferenceHandler.getLong("total_session_time")}")
        logger.debug("\tsession_number: ${sharedPreferenceHandler.getLong("session_number")}")
        logger.debug("\tsession_timeout: ${sharedPreferenceHandler.getLong("session_timeout")}")
        logger.debug("\tlast_session_keep_alive: ${sharedPreferenceHandler.getStr("last_session_keep_alive")}")
        logger.debug("\tparam_date_session_break: ${sharedPreferenceHandler.getStr("param_date_session_break")}")
        logger.debug("\tsession_start_date_utc: ${sharedPreferenceHandler.getStr("session_start_date_utc")}")
    }
}
