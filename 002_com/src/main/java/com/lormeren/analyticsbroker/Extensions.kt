/*
 * Runs a block on the Android main thread: at once if already there, otherwise posted to its
 * queue.
 */
package com.lormeren.analyticsbroker

import android.os.Handler
import android.os.Looper

fun Any.runOnUIThread(code: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        code()
    } else {
        Handler(Looper.getMainLooper()).post {
            code()
        }
    }
}
