/*
 * Runs a block on the activity's UI thread: at once when already there, otherwise posted to it.
 */
package com.lormeren.appengine.utils

import android.app.Activity

fun runOnUIThread(activity: Activity, block: () -> Unit) {
    activity.runOnUiThread(block)
}
