/*
 * Suspends the caller until the view is visible and shown, resuming at once if it already is;
 * otherwise it waits for a layout pass that also gives it a nonzero size.
 */
package com.lormeren.smartads.helper

import android.view.View
import android.view.ViewTreeObserver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun View.awaitVisible() = suspendCancellableCoroutine<Unit> { cont ->
    if (visibility == View.VISIBLE && isShown) {
        cont.resume(Unit)
    } else {
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Unlike the immediate check, this path also needs a laid-out size, so a visible
                // but zero-sized view keeps waiting.
                if (visibility == View.VISIBLE && isShown && width > 0 && height > 0) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (cont.isActive) cont.resume(Unit)
                }
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Detaches the listener if the coroutine is cancelled first, so it does not outlive the
        // wait.
        cont.invokeOnCancellation {
            viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }
}
