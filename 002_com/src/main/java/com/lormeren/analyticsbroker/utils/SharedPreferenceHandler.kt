/*
 * Wraps a single private SharedPreferences file with typed save and get pairs. Each save opens its
 * own editor and calls apply, and each getter returns a fixed default when the key is absent: an
 * empty string, 0, 0L or false. Instances come only from newInstance, and all of them use the same
 * file name, so they read and write the same data.
 */
package com.lormeren.analyticsbroker.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Stores simple key/value pairs in a private SharedPreferences file.
 */
internal class SharedPreferenceHandler private constructor(context: Context) {
    companion object {
        const val PREFS_FILENAME = "br.com.analyticsbroker.prefs"
        fun newInstance(context: Context): SharedPreferenceHandler {
            return SharedPreferenceHandler(context)
        }
    }
    /**
     * Set when the instance is constructed, so the file is looked up once for each instance.
     */
    private val prefs: SharedPreferences = sharedPreferences(context)

    private fun sharedPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)
    }

    fun saveStr(key: String, valor: String) {
        prefs.edit().let {
            it.putString(key, valor)
            // apply updates memory at once and writes to disk in the background, so a read right
            // after sees the new value, but a process kill before the write can lose it.
            it.apply()
        }
    }

    fun getStr(key: String): String = prefs.getString(key, "") ?: ""

    fun saveInt(key: String, value: Int) {
        prefs.edit().let {
            it.putInt(key, value)
            it.apply()
        }
    }

    /**
     * An absent key and a stored 0 give the same result here.
     */
    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun saveLong(key: String, value: Long) {
        prefs.edit().let {
            it.putLong(key, value)
            it.apply()
        }
    }

    fun getLong(key: String): Long = prefs.getLong(key, 0L)

    fun saveBoolean(key: String, valor: Boolean) {
        prefs.edit().let {
            it.putBoolean(key, valor)
            it.apply()
        }
    }

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /**
     * Picks the matching getter from the reified type's class. A Set default reads a string set,
     * and any other type returns defaultValue without reading. As an extension declared inside the
     * class, it can be called only where a handler instance is in scope.
     */
    inline fun <reified T> SharedPreferences.get(key: String, defaultValue: T): T {
        return when (T::class) {
            Boolean::class -> getBoolean(key, defaultValue as Boolean) as T
            Float::class -> getFloat(key, defaultValue as Float) as T
            Int::class -> getInt(key, defaultValue as Int) as T
            Long::class -> getLong(key, defaultValue as Long) as T
            String::class -> getString(key, defaultValue as String) as T
            else -> when (defaultValue) {
                is Set<*> -> getStringSet(key, defaultValue as Set<String>) as T
                else -> defaultValue
            }
        }
    }
}
