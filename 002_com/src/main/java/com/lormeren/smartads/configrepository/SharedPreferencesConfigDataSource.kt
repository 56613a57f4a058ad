/*
 * Caches the ad configuration as JSON in the app's default SharedPreferences and reads it back as
 * ConfigData. saveConfigData serializes with Gson and stores the text under one fixed key.
 * loadConfiguration reads that key, logs a readable copy, deserializes it, and reports the outcome
 * through onSuccess or onFailure. A load finds data only after an earlier save.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.Gson
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData

import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

class SharedPreferencesConfigDataSource(
        val context: Context
) : ConfigDataSource {

    private val logger = Logger.getLogger("SmartAds", this::class.java.simpleName)

    /**
     * Reading and saving must use this same key, or loads find nothing.
     */
    private val SAVED_JSON_STRING_KEY = "ARSavedJsonStringKey-release"

    override fun loadConfiguration(
            onSuccess: (ConfigData) -> Unit,
            onFailure: () -> Unit
    ) {
        logger.verbose("[CONFIG] Loading cached configuration.")
        val jsonStringFromSharedPreferences = getJsonStringFromSharedPreferences()
        // If there is a configuration, try to infer.
        jsonStringFromSharedPreferences?.let { jsonString ->
            logger.verbose("[CONFIG] Cached configuration found.")
            val configurationNoSinglePercent = jsonString.replaceSinglePercent()
            // The text is pretty-printed with an indent of 3 and URL-decoded only for the verbose
            // log.
            logger.verbose("${URLDecoder.decode(JSONObject(configurationNoSinglePercent).toString(3), "UTF-8")}")

            val adDataConfigModel = tryToConvertJsonStringToAdDataConfigModel(jsonString)
            // A null model means deserialization failed and was already logged, so the caller gets
            // onFailure.
            adDataConfigModel?.let {
                onSuccess(it)
            } ?: run {
                onFailure()
            }
        } ?: run {
            logger.error("[CONFIG] Cached configuration wasn't found.")
            onFailure()

        }
    }

    /**
     * Returns null instead of throwing, because every exception from Gson is logged and swallowed.
     */
    private fun tryToConvertJsonStringToAdDataConfigModel(
            jsonString: String
    ): ConfigData? {
        println(jsonString)
        var result:ConfigData? = null
        try {
            result = Gson().fromJson(jsonString, ConfigData::class.java)
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load sharedPreferences configuration: ${e.message}")
        } catch (e: Exception) {
            logger.error("[CONFIG] Unknown error while trying to load sharedPreferences configuration: ${e.message}")
        }
        return result
    }

    private fun getJsonStringFromSharedPreferences():String? {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key falls back to an empty string, which becomes null below, so absent and
        // empty entries look the same.
        val jsonString = sharedPreferences.getString(SAVED_JSON_STRING_KEY, "")

        return if (!jsonString.isNullOrEmpty()) {
            return jsonString
        } else {
            null
        }
    }

    private fun saveJsonString(jsonString: String) {
        logger.verbose("Saving json config")
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        with(sharedPreferences.edit()) {
            putString(SAVED_JSON_STRING_KEY, jsonString)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            apply()
        }
    }

    fun saveConfigData(configData: ConfigData) {
        val jsonString = Gson().toJson(configData)
        saveJsonString(jsonString)
    }
}
