/*
 * Returns a per-install identifier kept in shared preferences. The first time none is found, it
 * creates and stores a random UUID, so later calls return the same value.
 */
package com.lormeren.appengine.installid

import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

object Manager3XMUserId {

    private val logger: Logger =
        Logger.getLogger("AppEngine", this::class.java.simpleName)
    private var sharedPreferenceHandler: SharedPreferenceHandler =
            SharedPreferenceHandler()

    fun getX3mUserId() : String{
        //check if X3M user id saved on shared preference
        val storedUserId = sharedPreferenceHandler.getStr("x3m_user_id").trim()
        // A stored value made only of whitespace counts as absent after trim and is replaced by a
        // new UUID; otherwise the untrimmed stored string is returned.
        return if (storedUserId.isEmpty().not()){
            logger.verbose(
                "X3M User ID on sharedPreferences: ${sharedPreferenceHandler.getStr("x3m_user_id")}"
            )
            sharedPreferenceHandler.getStr("x3m_user_id")
        } else{
            //if not create and save on shared preference
            val newUserId = UUID.randomUUID().toString()
            sharedPreferenceHandler.saveStr("x3m_user_id", newUserId)
            logger.verbose("Cached Install ID and X3M User ID not found, " +
                            "generating new UDID: " +
                            "${sharedPreferenceHandler.getStr("x3m_user_id")}"
            )
            sharedPreferenceHandler.getStr("x3m_user_id")
        }
    }
}
