/*
 * Counts down timeDelayInMillis once, with pause and resume that keep progress, and then calls
 * listener. totalElapsedTime banks the time from earlier running stretches, and lastStartTime
 * marks the start of the current one; remainingToFinish combines them according to status. A
 * Handler holds the pending finish task. resume moves READY or PAUSED to RUNNING, pause moves
 * RUNNING to PAUSED, the task sets FINISH, and only reset returns the timer to READY.
 */
package com.lormeren.smartads.common

import android.os.Handler
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import java.util.TimerTask

class StateConsciousTimer constructor(
    private val timeDelayInMillis: Long,
    val logger: SmartAdsLogger = DefaultLogger(StateConsciousTimer::class.simpleName)
) {

    enum class Status {
        READY, RUNNING, PAUSED, FINISH
    }

    var listener: ConsciousTimerListener? = null
    var status: Status = Status.READY
        private set
    val remainingToFinish: Long
        get() {
            return when (status) {
                Status.READY -> timeDelayInMillis
                // Example: with a delay of 5000, 2000 already banked and a resume 1000 ms ago,
                // this gives 5000 - (2000 + 1000) = 2000.
                Status.RUNNING -> timeDelayInMillis - (totalElapsedTime + System.currentTimeMillis() - lastStartTime)
                Status.PAUSED -> timeDelayInMillis - totalElapsedTime
                Status.FINISH -> 0
            }
        }

    private var lastStartTime: Long = 0
    private var totalElapsedTime: Long = 0

    private var handler: Handler? = null

    init {
        reset()
    }

    fun reset() {
        runOnUIThread {
            handler?.let {
                it.removeCallbacksAndMessages(null)
                handler = null
            }
            handler = Handler()
            lastStartTime = 0
            totalElapsedTime = 0
            status = Status.READY
        }
    }

    fun pause() {
        runOnUIThread {
            when (status) {
                Status.READY, Status.PAUSED, Status.FINISH -> Unit
                Status.RUNNING -> {
                    // Banks the current stretch, so pausing after 2000 of 5000 ms leaves 3000
                    // remaining. The handler is then dropped, so resume must build a new one.
                    handler?.let { handler ->
                        handler.removeCallbacksAndMessages(null)
                        totalElapsedTime += System.currentTimeMillis() - lastStartTime
                        status = Status.PAUSED
                    }
                    handler = null
                }
            }
        }
    }

    fun resume() {
        runOnUIThread {
            when (status) {
                Status.RUNNING, Status.FINISH -> return@runOnUIThread
                Status.READY -> Unit
                Status.PAUSED -> handler = Handler()
            }

            lastStartTime = System.currentTimeMillis()

            // Posts only the remaining time, which is 3000 in the pause example. Status turns
            // RUNNING whenever a handler exists.
            handler?.postDelayed(OnTimerFinishTask(), (timeDelayInMillis - totalElapsedTime))?.let {
                status = Status.RUNNING
            }
        }
    }

    private inner class OnTimerFinishTask : TimerTask() {
        override fun run() {
            // The counters are cleared before the listener runs, and resume ignores FINISH, so
            // only reset can restart the timer.
            status = Status.FINISH
            lastStartTime = 0
            totalElapsedTime = 0
            listener?.onTimerFinished()
        }
    }

    interface ConsciousTimerListener {
        fun onTimerFinished()
    }
}
