/*
 * A pausable one-shot countdown that posts to a main-thread Handler and tells a listener when the
 * full delay has passed. Every state change goes through runOnUIThread, so the fields are written
 * on the main thread. totalElapsedTime adds up the time from earlier running stretches, and
 * lastStartTime marks when the current stretch began. The usual order is reset (done in init),
 * then resume to start, pause and resume as often as needed, and restart to run again after
 * FINISH.
 */
package com.lormeren.analyticsbroker

import android.os.Handler
import java.util.TimerTask

internal class StateConsciousTimer(private val timeDelayInMillis: Long) {

    enum class Status {
        READY, RUNNING, PAUSED, FINISH
    }

    private var lastStartTime: Long = 0
    private var totalElapsedTime: Long = 0
    private var handler: Handler? = null

    private var listener: ConsciousTimerListener? = null
    var status = Status.READY
        private set
    val remainingToFinish: Long
        get() {
            return when (status) {
                Status.READY -> timeDelayInMillis
                // While running, both earlier stretches and the current one are subtracted. For
                // example, a 60000 ms timer paused after 20000 ms and then running for another
                // 10000 ms has 30000 ms left.
                Status.RUNNING -> timeDelayInMillis - (totalElapsedTime + (System.currentTimeMillis() - lastStartTime))
                Status.PAUSED -> timeDelayInMillis - totalElapsedTime
                Status.FINISH -> 0
            }
        }
    val totalDelayInMinutes: Long
        get() {
            // Integer division truncates, so 90000 ms reports 1 minute.
            return (timeDelayInMillis / 60000)
        }

    init {
        reset()
    }

    fun reset() {
        runOnUIThread {
            handler?.let {
                it.removeCallbacksAndMessages(null)
                handler = null
            }

            // The no-argument Handler binds to the calling thread's Looper, which is the main
            // thread here because of runOnUIThread.
            handler = Handler()
            lastStartTime = 0
            totalElapsedTime = 0
            status = Status.READY
        }
    }

    fun pause() {
        runOnUIThread {
            when (status) {
                Status.READY, Status.PAUSED, Status.FINISH -> {
                    // Do nothing
                }
                Status.RUNNING -> {
                    handler?.let {
                        it.removeCallbacksAndMessages(null)
                        // The running stretch is folded into totalElapsedTime before the Handler
                        // is dropped, so the next resume posts only the time still left.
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
                // After reset a Handler already exists, so READY falls through and posts the full
                // delay.
                Status.READY -> { /* Do nothing */ }
                Status.PAUSED -> {
                    handler = Handler()
                }
                // Resuming a running or finished timer does nothing, and a finished timer needs
                // restart.
                Status.RUNNING, Status.FINISH -> return@runOnUIThread
            }

            lastStartTime = System.currentTimeMillis()

            handler?.run {
                val delay = timeDelayInMillis - totalElapsedTime
                postDelayed(OnTimerFinishTask(), delay)
                status = Status.RUNNING
            }
        }
    }

    fun restart() {
        runOnUIThread {
            reset()
            resume()
        }
    }

    fun setListener(listener: ConsciousTimerListener?) {
        this.listener = listener
    }

    interface ConsciousTimerListener {
        fun onTimerFinished()
    }

    private inner class OnTimerFinishTask : TimerTask() {
        override fun run() {
            runOnUIThread {
                status = Status.FINISH
                lastStartTime = 0
                totalElapsedTime = 0

                listener?.onTimerFinished()
            }
        }
    }
}
