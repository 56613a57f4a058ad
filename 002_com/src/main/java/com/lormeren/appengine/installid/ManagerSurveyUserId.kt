/*
 * Gives the survey feature a persistent identifier: it reads survey_user_id from shared
 * preferences and, when that is blank, stores a new random UUID and returns it.
 */
package com.lormeren.appengine.installid

import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

object ManagerSurveyUserId {
    private val logger: Logger =
        Logger.getLogger("AppEngine", this::class.java.simpleName)
    private var sharedPreferenceHandler: SharedPreferenceHandler =
        SharedPreferenceHandler()

    fun getSurveyUserId() : String{
        //check if survey user id saved on shared preference
        val storedUserId = sharedPreferenceHandler.getStr("survey_user_id").trim()
        // Whitespace-only stored values are treated as missing; in either branch the returned
        // value is re-read from preferences rather than taken from the local.
        return if (storedUserId.isEmpty().not()){
            logger.verbose(
                "Survey User ID on sharedPreferences: ${sharedPreferenceHandler.getStr("survey_user_id")}"
            )
            sharedPreferenceHandler.getStr("survey_user_id")
        } else{
            //if not create and save on shared preference
            val newUserId = UUID.randomUUID().toString()
            // Persisted first so that a second call finds it and returns the same ID.
            sharedPreferenceHandler.saveStr("survey_user_id", newUserId)
            logger.verbose("Cached Install ID and Survey User ID not found, " +
                    "generating new UDID: " +
                    "${sharedPreferenceHandler.getStr("survey_user_id")}"
            )
            sharedPreferenceHandler.getStr("survey_user_id")
        }
    }
}
