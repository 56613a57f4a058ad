/*
 * Measures how long the app has been idle while it is in the foreground, using a monotonic time
 * source. A caller starts counting with start(). The process lifecycle then pauses the timer on
 * onStop and resumes it on onStart, and each pause folds the finished run into accumulatedMillis.
 * Reads add the live run to that total. One lock guards the counter, the start mark and the state
 * together, and observer registration and removal are posted to the main thread.
 */
package com.google.android.ads.googlebannerrefresh

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import java.util.concurrent.Executor

import kotlin.time.ExperimentalTime
import kotlin.time.TimeMark
import kotlin.time.TimeSource

/** Manages a timer that runs while the app is in the foreground and is idle. */
class IdleTimerController(
  private val lifecycle: Lifecycle = ProcessLifecycleOwner.get().lifecycle,
  private val timeSource: TimeSource = TimeSource.Monotonic,
  private val mainThreadExecutor: Executor = Executor { command ->
    Handler(Looper.getMainLooper()).post(command)
  },
) : DefaultLifecycleObserver {

  // Guards accumulatedMillis, startTimeMark and state, which must always change together.
  private val lock = Any()

  @OptIn(ExperimentalTime::class)
  internal var accumulatedMillis: Long = 0
  @OptIn(ExperimentalTime::class)
  internal var startTimeMark: TimeMark? = null
  @OptIn(ExperimentalTime::class)
  private var state = State.STOPPED
  // Only start() leaves STOPPED. pause() and resume() switch between RUNNING and PAUSED, and reset
  // returns to STOPPED. As a result, coming to the foreground never starts a timer that was never
  // started.
  private enum class State {STOPPED, RUNNING, PAUSED}

  // Lifecycle observers must be added on the main thread, and the default executor always posts,
  // so the observer attaches slightly after construction.
  init {
    // Attach ourselves as a lifecycle observer.
    mainThreadExecutor.execute {
      lifecycle.addObserver(this)
    }
  }

  override fun onStart(owner: LifecycleOwner) {
    resume()
  }

  override fun onStop(owner: LifecycleOwner) {
    pause()
  }

  // Returns the total idle time accumulated so far in milliseconds.
  @OptIn(ExperimentalTime::class)
  private val idleTimeInMillis: Long
    get() = synchronized(lock) {
      // Only a running timer has a live segment. For example, 4000 ms accumulated plus a run
      // marked 2500 ms ago gives 6500 ms.
      val currentRunMillis = if(state == State.RUNNING) startTimeMark?.elapsedNow()?.inWholeMilliseconds ?: 0 else 0
      accumulatedMillis + currentRunMillis
    }

  // Returns the total idle time accumulated so far in seconds.
  internal val idleTimeInSeconds
    get() = (idleTimeInMillis / 1000).toInt()

  // Starts the idle timer if it is stopped. Should only be called when the app is idle.
  @OptIn(ExperimentalTime::class)
  fun start() {
    synchronized(lock) {
      // Ignored while running or paused, so repeated calls neither restart the current run nor
      // unpause a backgrounded app.
      if (state == State.STOPPED) {
        startTimeMark = timeSource.markNow()
        state = State.RUNNING
      }
    }
  }

  // Pauses the idle timer and adds the time of the current run to the accumulated idle time.
  @OptIn(ExperimentalTime::class)
  fun pause() {
    synchronized(lock) {
      if (state == State.RUNNING) {
        // For example, a run marked 3200 ms ago added to 1000 ms already accumulated gives 4200
        // ms.
        startTimeMark?.let {
          accumulatedMillis += it.elapsedNow().inWholeMilliseconds
          startTimeMark = null
          state = State.PAUSED
        }
      }
    }
  }

  // Resumes the idle timer, allowing it to accumulate idle time again.
  @OptIn(ExperimentalTime::class)
  fun resume() {
    synchronized(lock) {
      // Acts only on PAUSED, so a stopped timer stays stopped when the app returns to the
      // foreground.
      if (state == State.PAUSED) {
        startTimeMark = timeSource.markNow()
        state = State.RUNNING
      }
    }
  }

  // Resets the idle timer, clearing all accumulated idle time, and stops it.
  @OptIn(ExperimentalTime::class)
  fun resetAndStopTimer() {
    synchronized(lock) {
      accumulatedMillis = 0
      startTimeMark = null
      state = State.STOPPED
    }
  }

  // Destroys the idle timer, detaching it from the lifecycle and resetting the idle time.
  fun destroy() {
    // Removal is posted, but the reset below happens at once. A lifecycle callback that arrives in
    // between finds STOPPED, and neither pause() nor resume() acts on that state.
    mainThreadExecutor.execute {
      lifecycle.removeObserver(this)
    }
    resetAndStopTimer()
  }
}
