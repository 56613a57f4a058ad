/*
 * Converts any value to a number, returning zero instead of throwing.
 */
package com.lormeren.analyticsbroker.utils

internal object NumberUtils {
    fun parseLong(value: Any?): Long {
        value?.let {
            // Every non-digit is removed first, so a sign and a decimal point are dropped: -12.5
            // becomes 125. Input with no digits fails to parse and returns 0.
            return try {
                (
                    value.toString()
                        .replace("[^0-9]".toRegex(), "").toLong()
                )
            } catch (ex: NumberFormatException) {
                0
            }
        }
        return 0
    }

    fun parseDouble(value: Any?): Double {
        value?.let {
            return try {
                value.toString().toDouble()
            } catch (ex: NumberFormatException) {
                0.0
            }
        }
        return 0.0
    }
}
