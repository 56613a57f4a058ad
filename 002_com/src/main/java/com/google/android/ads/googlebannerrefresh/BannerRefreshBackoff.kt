/*
 * The wait before a failed banner is requested again: it starts at one second, doubles with each
 * failure up to maxBackoffInSeconds, and a successful load resets it.
 */
package com.google.android.ads.googlebannerrefresh

internal class BannerRefreshBackoff(private val maxBackoffInSeconds: Int) {

    private var currentBackoffInSeconds = INITIAL_BACKOFF_IN_SECONDS

    fun resetBackoff() {
        currentBackoffInSeconds = INITIAL_BACKOFF_IN_SECONDS
    }

    fun getCurrentBackoffInSeconds(): Int = currentBackoffInSeconds

    fun increaseBackoff() {
        currentBackoffInSeconds = (currentBackoffInSeconds * 2).coerceAtMost(maxBackoffInSeconds.coerceAtLeast(INITIAL_BACKOFF_IN_SECONDS))
    }

    companion object {
        private const val INITIAL_BACKOFF_IN_SECONDS = 1
    }
}
