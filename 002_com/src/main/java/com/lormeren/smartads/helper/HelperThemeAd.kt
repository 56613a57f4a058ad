/*
 * Converts theme strings into Android color, color state list and typeface values for ad views.
 */
package com.lormeren.smartads.helper

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface

import com.lormeren.appengine.AppEngine

object HelperThemeAd {
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, and this
     * method lets that exception propagate.
     */
    fun convertStringColor(value: String): Int {
        return Color.parseColor(value)
    }

    fun createColorStateList(value: String): ColorStateList {
        return ColorStateList.valueOf(Color.parseColor(value))
    }

    // Looks the font up in "font/" first, then in "fonts/"
    fun convertNameFont(value: String): Typeface? {
        // A failure on either path, including a missing asset, ends in a null return rather than
        // an exception.
        return try {
            Typeface.createFromAsset(AppEngine.instance().activity.assets, "font/$value")
        } catch (e: Exception) {
            try {
                Typeface.createFromAsset(AppEngine.instance().activity.assets, "fonts/$value")
            } catch (ex: Exception) {
                null
            }
        }

    }
}
