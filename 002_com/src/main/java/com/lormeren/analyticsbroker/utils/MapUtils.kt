/*
 * Reads strings out of loosely typed maps, treating a missing key, a non-String value and a blank
 * value all as empty.
 */
package com.lormeren.analyticsbroker.utils

internal object MapUtils {
    fun getString(map: Map<String, Any?>, key: String): String {
        map[key]?.let {
            if ((it is String) && (it.trim().isNotEmpty())) {
                return it
            }
        }
        println("Field not specified => $key")
        return ""
    }

    /*
    * Returns the first non-empty value found, searching the keys in the given order.
    * */
    fun getFirstNonEmptyString(map: Map<String, Any?>, vararg keys: String): String {
        // Example: with keys a and b, where a maps to a space and b maps to x, the result is x.
        keys.forEach {
            val value = getString(map, it)
            if(value.isNotEmpty()){
                return value
            }
        }
        return ""
    }
}
