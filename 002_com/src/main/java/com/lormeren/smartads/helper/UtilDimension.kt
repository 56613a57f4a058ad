/*
 * Converts between pixels and density-independent pixels using the display metrics of the
 * AppEngine activity.
 */
package com.lormeren.smartads.helper

import android.util.TypedValue

import com.lormeren.appengine.AppEngine

object UtilDimension {

    /**
     * Divides by the density: 300 px at density 2.0 gives 150 dp.
     */
    fun dpFromPx(px: Float): Float {
        val resources = AppEngine.instance().activity.resources
        val displayMetrics = resources?.displayMetrics
        return px / displayMetrics!!.density
    }

    fun pxFromDp(dp: Float): Int {
        val resources = AppEngine.instance().activity.resources
        val displayMetrics = resources?.displayMetrics
        // toInt truncates, so 10 dp at density 1.25 yields 12 rather than 12.5.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                displayMetrics
        ).toInt()
    }

    fun convertPxFromDp(px: Float): Float {
        val resources = AppEngine.instance().activity.resources
        val displayMetrics = resources?.displayMetrics
        // Adds 0.5 without truncating, so 10 at density 1.5 returns 15.5; without display metrics
        // the input comes back unchanged.
        return displayMetrics?.let { (px * it.density + 0.5).toFloat() } ?: px
    }
}
