/*
 * Wraps another AnalyticsTracker and forwards calls to it, gating most event calls on a two-state
 * switch and optionally running a keep-alive timer. Gated calls (session start, break and reset,
 * default, resource, device-token and revenue events, session parameters) reach the wrapped
 * tracker only while the status is ENABLED, and each one forwarded calls restart on the timer.
 * While DISABLED they are only logged. Ad revenue, subscription, IAP, consent and privacy-config
 * metrics, privacy settings and keep-alive calls bypass the switch. The owner flips the switch
 * with disableCustomEvent/enableCustomEvent, creates the timer with enableKeepAlive, and must
 * relay background/foreground transitions so the timer pauses and resumes; when it fires, a UTC
 * timestamp goes out through trackKeepAlive.
 */
package com.lormeren.analyticsbroker.trackers.decorator

import com.lormeren.analyticsbroker.StateConsciousTimer
import com.lormeren.analyticsbroker.trackers.AnalyticsTracker
import com.lormeren.appengine.log.Logger

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * Decorator that allows Activation policies regarding
 * if the [AnalyticsTracker] can receive the event call.
 */
class ControlledTracker(private val tracker: AnalyticsTracker) : AnalyticsTracker {

    /**
     * The gate read by every gated method; only disableCustomEvent and enableCustomEvent change
     * it.
     */
    enum class Status {
        ENABLED,
        DISABLED,
    }

    /**
     * Starts ENABLED, so a new wrapper forwards everything until disableCustomEvent is called.
     */
    private var eventStatus: Status = Status.ENABLED
    /**
     * Null means keep-alive is off; the gated methods use safe calls, so they touch no timer until
     * enableKeepAlive sets one.
     */
    private var keepAliveTimer: StateConsciousTimer? = null
    private val logger: Logger = Logger.getLogger("analyticsbroker", javaClass.name)
    /**
     * Class name of the wrapped object, used only in log text; name delegates instead and may
     * differ.
     */
    private val trackerName: String = tracker.javaClass.simpleName

    override val name: String get() = tracker.name

    override val deferredDeeplink: String? get() = tracker.deferredDeeplink

    override fun trackSessionStart(triggerName: String, dataMap: Map<String, Any?>) {
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.trackSessionStart(triggerName, dataMap)
                // Restarting after each forwarded event makes the keep-alive interval count from
                // the last event actually sent, not from an event that was dropped.
                keepAliveTimer?.restart()
            }
            // The event is dropped, not queued, so re-enabling later does not replay it.
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionStart' - tracker is DISABLED")
        }
    }

    override fun trackSessionBreak(triggerName: String, dataMap: Map<String, Any?>) {
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.trackSessionBreak(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionBreak' - tracker is DISABLED")
        }
    }

    /**
     * Not gated and does not restart the timer, so keep-alive events fired by the timer still
     * reach the wrapped tracker while DISABLED.
     */
    override fun trackKeepAlive(timestamp: String) = tracker.trackKeepAlive(timestamp)

    override fun trackDefaultEvent(triggerName: String, dataMap: Map<String, Any?>) {
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.trackDefaultEvent(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackDefaultEvent' - tracker is DISABLED")
        }
    }

    override fun trackResourceEvent(triggerName: String, dataMap: Map<String, Any?>) {
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.trackResourceEvent(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackResourceEvent' - tracker is DISABLED")
        }
    }

    override fun trackSessionReset() {
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.trackSessionReset()
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionReset' - tracker is DISABLED")
        }
    }

    override fun trackDeviceTokenReceived(triggerName: String, dataMap: Map<String, Any?>) {
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.trackDeviceTokenReceived(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackDeviceTokenReceived' - tracker is DISABLED")
        }
    }

    override fun trackRevenueEvent(triggerName: String, dataMap: Map<String, Any?>) {
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.trackRevenueEvent(triggerName, dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackRevenueEvent' - tracker is DISABLED")
        }
    }

    /**
     * Forwards ad revenue to the wrapped tracker, regardless of the event status.
     *
     * @param dataMap parameters of the revenue event.
     */
    override fun trackAdRevenue(dataMap: Map<String, Any?>) {
        // Unlike trackRevenueEvent, this ignores the status and leaves the timer alone.
        tracker.trackAdRevenue(dataMap);
    }

    /**
     * Track subscription revenue event.
     *
     * @param triggerName string describing the event.
     *
     * @param dataMap parameters of the revenue subscription.
     */
    override fun trackRevenueSubscription(triggerName: String, dataMap: Map<String, Any?>) {
        // Ungated and does not restart the keep-alive timer.
        tracker.trackRevenueSubscription(triggerName, dataMap)
    }

    /**
     * Track in-app purchase revenue event.
     *
     * @param triggerName string describing the event.
     *
     * @param dataMap parameters of the revenue in-app purchase.
     */
    override fun trackRevenueIap(triggerName: String, dataMap: Map<String, Any?>) {
        // Ungated and does not restart the keep-alive timer.
        tracker.trackRevenueIap(triggerName, dataMap)
    }

    /**
     * Forwards session parameters to the wrapped tracker when events are enabled.
     *
     * @param dataMap parameters to be saved.
     */
    override fun addSessionParameters(dataMap: Map<String, Any?>) {
        // Gated like the track methods, so parameters added while DISABLED never reach the wrapped
        // tracker.
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.addSessionParameters(dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionParameters' - tracker is DISABLED")
        }
    }


    /**
     * This method can be called to remove the session parameters you may have added previously.
     *
     * @param dataMap the list of session params to be deleted from the store.
     */
    override fun removeSessionParameters(dataMap: Map<String, Any?>) {
        // Gated as well, so removing parameters while DISABLED leaves them in place in the wrapped
        // tracker.
        when (eventStatus) {
            Status.ENABLED -> {
                tracker.removeSessionParameters(dataMap)
                keepAliveTimer?.restart()
            }
            Status.DISABLED -> logger.verbose("$trackerName will not 'trackSessionParameters' - tracker is DISABLED")
        }
    }

    /**
     * Track initial consent load metrics.
     */
    override fun trackInitialConsentLoadMetrics() {
        when (eventStatus) {
            // Both branches forward, so the status has no effect here and the timer is not
            // restarted.
            Status.ENABLED, Status.DISABLED -> tracker.trackInitialConsentLoadMetrics()
        }
    }

    /**
     * Track privacy config load metrics.
     */
    override fun trackPrivacyConfigLoadMetrics() {
        when (eventStatus) {
            // Same as trackInitialConsentLoadMetrics: always forwarded, timer untouched.
            Status.ENABLED, Status.DISABLED -> tracker.trackPrivacyConfigLoadMetrics()
        }
    }

    override fun setAnalyticsPrivacy(eea: String, adPersonalization: String, adUserData: String, npa: String) {
        // Privacy settings pass through whatever the status is.
        tracker.setAnalyticsPrivacy(eea, adPersonalization, adUserData, npa)
    }

    /**
     * Disable tracking of custom events.
     */
    fun disableCustomEvent() {
        // Repeated calls only log; the state is changed at most once.
        when (eventStatus) {
            Status.ENABLED -> {
                logger.verbose("$trackerName - Disabling custom events")
                eventStatus = Status.DISABLED
            }
            Status.DISABLED -> logger.verbose("$trackerName - tracker is already DISABLED")
        }
    }

    /**
     * Enable tracking of custom events.
     */
    fun enableCustomEvent() {
        // Mirror of disableCustomEvent; calling it while ENABLED changes nothing.
        when (eventStatus) {
            Status.ENABLED -> logger.verbose("$trackerName - tracker is already ENABLED")
            Status.DISABLED -> {
                logger.verbose("$trackerName - Enabling custom events")
                eventStatus = Status.ENABLED
            }
        }
    }

    /**
     * Enable Keep Alive timer.
     * By default, it's disabled.
     *
     * @param intervalInMinutes Threshold of minutes which the Keep Alive
     * event will execute
     */
    fun enableKeepAlive(intervalInMinutes: Int) {
        // A second call keeps the existing timer and its interval; to change the interval, call
        // disableKeepAlive first.
        if (keepAliveTimer != null) {
            logger.verbose("Keep Alive already enabled. Returning...")
            return
        }
        logger.verbose("$trackerName - Initializing Keep Alive: $intervalInMinutes minutes")
        // Converts minutes to milliseconds in Long arithmetic, e.g. 5 gives 5 * 60 * 1000 =
        // 300000; widening first keeps large minute counts from overflowing Int.
        val timer = StateConsciousTimer(intervalInMinutes.toLong() * 60 * 1000)
        // Stored before the listener is set because the callback reads the field, not the local,
        // when it fires.
        keepAliveTimer = timer
        timer.setListener(object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                logger.debug("Keep Alive event will be sent to $trackerName, threshold of ${keepAliveTimer!!.totalDelayInMinutes} minutes reached")
                // Goes through this class's ungated trackKeepAlive, so the event is sent
                // regardless of the status.
                trackKeepAlive(timestampStringFromNow)
            }
        })
        // Starts the countdown; the gated methods call restart on it afterwards.
        timer.resume()
    }

    /**
     * Disable Keep Alive timer. After disabling it,
     * to re-enable it is necessary to call enableKeepAlive again.
     */
    fun disableKeepAlive() {
        keepAliveTimer?.let {
            logger.verbose("$trackerName - Disabling Keep Alive timer")
            // The timer is reset before the reference is dropped; a later enableKeepAlive builds a
            // new one.
            it.reset()
        }
        keepAliveTimer = null
    }

    private fun pauseKeepAlive() {
        keepAliveTimer?.let {
            // remainingToFinish is in milliseconds, e.g. 125000 is logged as "02m05s".
            logger.verbose("$trackerName - Pausing Keep Alive timer. Remaining: ${getFormattedDate(it.remainingToFinish)}")
            it.pause()
        }
    }

    private fun resumeKeepAlive() {
        keepAliveTimer?.let {
            logger.verbose("$trackerName - Resuming Keep Alive timer. Remaining: ${getFormattedDate(it.remainingToFinish)}")
            it.resume()
        }
    }

    /**
     * The owner must call this on backgrounding; it does nothing when keep-alive is off.
     */
    fun onApplicationDidEnterBackground() = pauseKeepAlive()

    /**
     * Counterpart of onApplicationDidEnterBackground, resuming the paused countdown; a no-op
     * without a timer.
     */
    fun onApplicationDidBecomeActive() = resumeKeepAlive()

    private val timestampStringFromNow: String
        get() {
            // A fresh formatter on every read; the pattern puts a dot between date and time and,
            // with the next line, renders the current instant in UTC rather than device local
            // time.
            val sdf = SimpleDateFormat("yyyy-MM-dd.HH:mm:ss")
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(Date())
        }

    // Formats a duration in milliseconds as minutes and seconds, e.g. "05m30s".
    private fun getFormattedDate(time: Long): String =
            String.format("%02dm%02ds", time / 60000, time % 60000 / 1000)
}
