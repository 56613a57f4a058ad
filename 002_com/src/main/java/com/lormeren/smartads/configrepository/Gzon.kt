package com.lormeren.smartads.configrepository

import com.google.gson.Gson

/**
 * The JSON (de)serializer of the ad configuration.
 */
object Gzon {
    private val gson = Gson()

    fun <T> fromJson(json: String, classOfT: Class<T>): T = gson.fromJson(json, classOfT)

    fun toJson(src: Any): String = gson.toJson(src)
}
