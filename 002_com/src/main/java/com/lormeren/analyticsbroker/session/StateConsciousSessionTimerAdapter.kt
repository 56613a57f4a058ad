/*
 * Exposes a StateConsciousTimer through the SessionTimer interface, turning its listener callback
 * into a plain lambda.
 */
package com.lormeren.analyticsbroker.session

import com.lormeren.analyticsbroker.StateConsciousTimer

/*
 * Class that acts as an adapter between com.lormeren.analyticsbroker.StateConsciousTimer and
 * com.lormeren.analyticsbroker.session.SessionTimer.
 */
internal class StateConsciousSessionTimerAdapter(private val internalTimer: StateConsciousTimer) :
    SessionTimer {
    /**
     * Resets before attaching the listener and resuming, so each start counts a fresh period and
     * replaces any earlier onFinish.
     */
    override fun start(onFinish: () -> Unit) {
        internalTimer.reset()
        internalTimer.setListener(object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                onFinish()
            }
        })
        internalTimer.resume()
    }

    /**
     * The remaining time is read before reset is called, so it reflects the run being stopped.
     */
    override fun stopAndGetRemainingTime(): Long {
        val durationRemaining: Long = internalTimer.remainingToFinish
        internalTimer.reset()
        return durationRemaining
    }

    override fun restart() {
        internalTimer.restart()
    }
}
