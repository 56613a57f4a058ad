/*
 * Supplies a stable identifier under the applovin_user_id preference key: the stored value when
 * present, otherwise a freshly generated random UUID that is saved first.
 */
package com.lormeren.appengine.installid

import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

object ManagerAppLovinUserId {
    private val logger: Logger =
        Logger.getLogger("AppEngine", this::class.java.simpleName)
    private var sharedPreferenceHandler: SharedPreferenceHandler =
        SharedPreferenceHandler()

    fun getAppLovinId() : String{
        //check if applovinId saved on shared preference
        val storedUserId = sharedPreferenceHandler.getStr("applovin_user_id").trim()
        // Blank values fail this check after trimming and get overwritten; the returned value is
        // read back from preferences, not taken from the trimmed local.
        return if (storedUserId.isEmpty().not()){
            logger.verbose(
                "AppLovin User ID on sharedPreferences: ${sharedPreferenceHandler.getStr("applovin_user_id")}"
            )
            sharedPreferenceHandler.getStr("applovin_user_id")
        } else{
            //if not create and save on shared preference
            val newUserId = UUID.randomUUID().toString()
            // Saved before it is read back, so the value returned is the one persisted for later
            // calls.
            sharedPreferenceHandler.saveStr("applovin_user_id", newUserId)
            logger.verbose("Cached Install ID and AppLovin User ID not found, " +
                    "generating new UDID: " +
                    "${sharedPreferenceHandler.getStr("applovin_user_id")}"
            )
            sharedPreferenceHandler.getStr("applovin_user_id")
        }
    }

}
