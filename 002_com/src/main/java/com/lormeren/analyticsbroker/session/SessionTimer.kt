/*
 * Describes the keep-alive countdown that SessionManager drives: start with a finish callback,
 * restart after each finish, and stop to read the milliseconds remaining.
 */
package com.lormeren.analyticsbroker.session

internal interface SessionTimer {

    /**
     * Starts the timer with the specified onFinish callback.
     */
    fun start(onFinish: () -> Unit)

    /**
     * Stops the timer and returns the remaining time in milliseconds. If the returned value is 0,
     * time is up.
     */
    fun stopAndGetRemainingTime(): Long

    /**
     * Restarts the timer.
     */
    fun restart()
}
