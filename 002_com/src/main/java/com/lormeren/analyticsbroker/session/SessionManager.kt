/*
 * Tracks app sessions by counting time in keep-alive intervals and firing session_start and
 * session_break triggers through AppEngine. setupFromPluginConfiguration must run first. It reads
 * session_timeout (minutes) and session_keep_alive_interval (seconds), builds the timer, then
 * resends any lost break and decides whether a new session begins. Each completed interval adds
 * its seconds through SessionTimeKeeper, which also stamps lastSessionKeepAlive. sessionBreak adds
 * the partial interval, sends session_break and stores the break date.
 */
package com.lormeren.analyticsbroker.session

import com.adjust.sdk.Adjust
import com.lormeren.analyticsbroker.StateConsciousTimer
import com.lormeren.analyticsbroker.utils.DateUtils
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.plugins.PluginConfiguration
import java.util.Date
import java.util.concurrent.TimeUnit

internal class SessionManager(
    private val dataStore: SessionDataStore,
    private val timeKeeper: SessionTimeKeeper
) {

    /**
     * Assigned only when the configuration is valid, and reading it before then throws, so every
     * public path that uses it checks validConfig first.
     */
    private lateinit var sessionTimer: SessionTimer
    private val logger = Logger.getLogger("analyticsbroker_session", javaClass.name)
    private var keepAliveIntervalSeconds: Long = 0
    private var sessionTimeoutSeconds: Long = 0

    var validConfig: Boolean = false
        private set

    fun setupFromPluginConfiguration(pluginConfiguration: PluginConfiguration) {
        // Both keys must be present. Because && short-circuits, the keep-alive key is read only
        // when session_timeout exists, but the timeout may already be stored even if the
        // keep-alive key is then missing.
        if (trySessionTimeOut(pluginConfiguration) && trySessionKeepAliveInterval(pluginConfiguration)) {
            validConfig = true
            // The timer counts one keep-alive interval in milliseconds, so 30 seconds becomes
            // 30000 ms. A non-numeric interval leaves the earlier value, which starts at 0.
            sessionTimer = StateConsciousSessionTimerAdapter(StateConsciousTimer(keepAliveIntervalSeconds * 1000))

            logger.debug("Created sessionTimer with sessionTimeout=$sessionTimeoutSeconds seconds")

            // This must run before verifyNewSessionStart, which may start a session and reset
            // currentSessionTime and lastSessionStartUtc, the values a resent session_break
            // reports.
            verifyLastSessionBreakSent()
            verifyNewSessionStart()
        } else {
            logger.error("Missing session_timeout or session_keep_alive_interval from config")
            validConfig = false
        }
    }

    private fun setSessionKeepAliveInterval(keepAliveSeconds: Long? = null) {
        keepAliveSeconds?.let {
            keepAliveIntervalSeconds = it
        }
    }

    private fun setSessionTimeout(sessionTimeoutMinutes: String) {
        // Converts minutes to seconds, so "30" becomes 1800. A non-numeric string keeps the
        // previous sessionTimeoutSeconds and leaves the store untouched.
        val sessionTimeoutToSeconds = sessionTimeoutMinutes.toLongOrNull()?.let {
            it * 60
        }
        sessionTimeoutSeconds = sessionTimeoutToSeconds ?: sessionTimeoutSeconds
        sessionTimeoutToSeconds?.let {
            dataStore.sessionTimeout = it
        }
    }

    @SuppressWarnings("CatchGeneralException")
    private fun trySessionKeepAliveInterval(pluginConfiguration: PluginConfiguration): Boolean {
        var foundKeepAlive = false

        if (pluginConfiguration.attributes.containsKey("session_keep_alive_interval")) {
            // The value must be a String or null. The key counts as found even when the value is
            // null or non-numeric, and then the interval stays unchanged.
            val keepAliveInSeconds = pluginConfiguration.attributes["session_keep_alive_interval"] as String?
            val keepAliveSeconds = keepAliveInSeconds?.toLongOrNull()

            logger.debug("session_keep_alive_interval value: " + pluginConfiguration.attributes["session_keep_alive_interval"])
            setSessionKeepAliveInterval(keepAliveSeconds)
            foundKeepAlive = true

        } else {
            logger.debug("Value session_keep_alive_interval not register in config")
        }

        return foundKeepAlive
    }

    @SuppressWarnings("CatchGeneralException")
    private fun trySessionTimeOut(pluginConfiguration: PluginConfiguration): Boolean {
        var foundTimeout = false
        if (pluginConfiguration.attributes.containsKey("session_timeout")) {
            val sessionTimeoutMinutes = pluginConfiguration.attributes["session_timeout"] as String?
            logger.debug("session_timeout value: " + pluginConfiguration.attributes["session_timeout"])
            // A null value becomes the string "null", which does not parse, so the key counts as
            // found but the timeout is not changed.
            setSessionTimeout(sessionTimeoutMinutes.toString())
            foundTimeout = true
        } else {
            logger.debug("Value session_timeout not register in config")
            foundTimeout = false
        }
        return foundTimeout
    }

    private fun sessionStart() {
        // The counter is advanced before session_start fires, and the new number is pushed to
        // Adjust as a global parameter so later Adjust events carry it.
        val sessionNumber = timeKeeper.incrementSessionNumber()
        saveSessionNumberAsSessionParameter(sessionNumber)
        val totalSessionTime = dataStore.totalSessionTime

        logger.debug("Starting new session. Session number=$sessionNumber, totalSessionTime=$totalSessionTime")

        // Data to send to the session_start trigger
        val dataToSend: MutableMap<String, Any> = HashMap()
        // This is read before currentSessionTime is reset, so it covers only earlier sessions.
        dataToSend["total_session_time"] = totalSessionTime

        // Logging data to be sent
        logger.debug("Sending 'session_start' event to AppEngine. Data:\n\ttotal_session_time: $totalSessionTime")

        AppEngine.instance().executeTrigger("session_start", dataToSend)
        logger.debug("Session number $sessionNumber started")

        // The start stamp and the zeroed session time are what the next session_break reports.
        dataStore.lastSessionStartUtc = DateUtils.getDateNowParam()

        dataStore.currentSessionTime = 0
    }

    /**
     * Signals this SessionManager that the current session should be considered broken.
     */

    fun sessionBreak() {
        if (!this.validConfig) {
            logger.error("SessionManager config invalid! Skipping session break!")
            return
        }

        logger.debug("sessionBreak() called. Attempting to stop timer and add leftover time.")
        // The partial interval must be added before the trigger so that session_time and
        // total_session_time include it.
        stopTimerAndAddRemainingTime()
        triggerSessionBreakEvent()

        // verifyLastSessionBreakSent later compares this date with lastSessionKeepAlive.
        dataStore.lastSessionBreak = Date()
    }

    private fun triggerSessionBreakEvent() {
        // Data to send to the session_break trigger
        val dataToSend = hashMapOf<String, Any>(
            "total_session_time" to dataStore.totalSessionTime,
            "session_time" to dataStore.currentSessionTime,
            "session_start_date_utc" to dataStore.lastSessionStartUtc
        )

        // Logging data to be sent
        logger.debug("Sending 'session_break' event to AppEngine. Data:\n\ttotal_session_time: ${dataToSend["total_session_time"]},\n\tsession_time: ${dataToSend["session_time"]},\n\tsession_start_date_utc: ${dataToSend["session_start_date_utc"]}")

        AppEngine.instance().executeTrigger("session_break", dataToSend)
        logger.debug("SessionBreak triggered")
    }

    /**
     * Verifies if a new session needs to be started.
     * We start a new session if the last keep-alive time is null or if the time elapsed
     * since it is at least the session timeout.
     * At the end we start the timer.
     * */
    fun verifyNewSessionStart() {
        if (!this.validConfig) {
            logger.error("SessionManager config invalid! Skipping session start verification!")
            return
        }

        // get session timer data
        val savedSessionKeepAliveTime = dataStore.lastSessionKeepAlive

        // Without a recorded keep-alive, we start a new session
        if (savedSessionKeepAliveTime == null) {
            logger.debug("Preference last_session_keep_alive is null. Creating new session.")
            sessionStart()
            startTimer()
            return
        }

        // in milliseconds
        val diff = Date().time - savedSessionKeepAliveTime.time
        // Integer division truncates, so 1799999 ms is 1799 s. That stays below a 1800 s timeout,
        // and the old session continues.
        val diffSeconds = diff / 1000

        logger.debug("verifyNewSessionStart() -> lastKeepAlive=" + savedSessionKeepAliveTime + ", diff=" + diffSeconds + ", timeout=" + sessionTimeoutSeconds)

        if (diffSeconds >= sessionTimeoutSeconds) {
            logger.debug("Starting new session because diffSeconds(${diffSeconds}s) >= sessionTimeoutSeconds(${sessionTimeoutSeconds}s)")
            sessionStart();
        }

        // The timer starts in both cases, so a continued session keeps adding time without a new
        // session_start.
        startTimer();
    }

    private fun startTimer() {
        logger.debug("Starting keep-alive timer for $keepAliveIntervalSeconds seconds. Will add session time on finish.")
        // Each finish adds one full interval and restarts the timer, so it loops until
        // sessionBreak stops it.
        sessionTimer.start {
            logger.debug("$keepAliveIntervalSeconds seconds elapsed. Updating session time and restarting timer.")
            timeKeeper.addSessionTime(keepAliveIntervalSeconds)

            // Will restart
            sessionTimer.restart()
        }
    }

    private fun stopTimerAndAddRemainingTime() {
        val totalTimerDuration = keepAliveIntervalSeconds * 1000

        // The remaining time is subtracted from the interval, so this holds the time already
        // spent. For example, a 30000 ms interval with 12000 ms remaining gives 18000 ms, which
        // adds 18 seconds.
        val millisecondsLeft = totalTimerDuration - sessionTimer.stopAndGetRemainingTime()
        logger.debug("Timer stopped. Remaining milliseconds: $millisecondsLeft")

        // toSeconds truncates, so 999 ms spent adds 0 seconds. When nothing was spent, nothing is
        // added.
        if (millisecondsLeft > 0) {
            val secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisecondsLeft)
            logger.debug("Adding $secondsLeft seconds to session time")
            timeKeeper.addSessionTime(secondsLeft)
        }
    }

    /**
     * Submits the last session break in case "SessionBreak" event didn't get sent
     * This is used in case the app didn't call [SessionManager.sessionBreak], which can happen,
     * for example, if the app is killed by the operating system.
     */
    private fun verifyLastSessionBreakSent() {
        // Runs only if some session ever recorded a keep-alive, so a first launch has nothing to
        // resend.
        val savedSessionKeepAliveTime = dataStore.lastSessionKeepAlive
        if (savedSessionKeepAliveTime != null) {

            val savedSessionBreakTime = dataStore.lastSessionBreak
            // A keep-alive with no stored break means a session never sent its break, so the
            // stored values are sent now.
            if (savedSessionBreakTime == null) {
                triggerSessionBreakEvent()
                logger.debug("Last Session Break not sent, resubmitting (too long since last break)")
                return
            }

            // in milliseconds
            val diff = savedSessionKeepAliveTime.time - savedSessionBreakTime.time
            // A normal sessionBreak stamps the keep-alive just before the break date, so the
            // difference is zero or negative and nothing is resent. A keep-alive 90 s after the
            // break with a 30 s interval does trigger a resend.
            val diffSeconds = diff / 1000

            logger.debug("verifyLastSessionBreakSent() -> lastKeepAlive=" + savedSessionKeepAliveTime
                    + ", lastBreak=" + savedSessionBreakTime
                    + ", diff=" + diffSeconds
                    + ", keepAliveInterval=" + keepAliveIntervalSeconds);

            if (diffSeconds > keepAliveIntervalSeconds) {
                triggerSessionBreakEvent()
                logger.debug("No recorded session break date, resubmitting break event")
            }
        }
    }

    private fun saveSessionNumberAsSessionParameter(sessionNumber: Long) {
        // Removing before adding replaces any earlier value under this key for both callback and
        // partner parameters.
        Adjust.removeGlobalCallbackParameter("gzcs_session_number")
        Adjust.removeGlobalPartnerParameter("gzcs_session_number")
        logger.verbose("Removing Session Parameter: %s", "gzcs_session_number")

        Adjust.addGlobalCallbackParameter("gzcs_session_number", sessionNumber.toString())
        Adjust.addGlobalPartnerParameter("gzcs_session_number", sessionNumber.toString())
        logger.verbose("Adding Session Parameter: [%s, %s]", "gzcs_session_number", sessionNumber.toString())
    }
}
