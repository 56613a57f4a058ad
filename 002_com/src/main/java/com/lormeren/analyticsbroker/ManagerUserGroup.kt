/*
 * Gives this install a user group, a number from 1 to 100 drawn once and kept in the broker
 * preferences under user_group, so every later read returns the same group.
 */
package com.lormeren.analyticsbroker

import com.lormeren.analyticsbroker.utils.Constants
import com.lormeren.analyticsbroker.utils.SharedPreferenceHandler
import com.lormeren.appengine.AppEngine
import kotlin.random.Random

internal object ManagerUserGroup {
    fun getUserGroup(): Int {
        val handler = SharedPreferenceHandler.newInstance(AppEngine.instance().applicationContext)
        var userGroup = handler.getInt(Constants.USER_GROUP)
        if (userGroup == 0) {
            userGroup = Random.nextInt(1, 101)
            handler.saveInt(Constants.USER_GROUP, userGroup)
        }
        return userGroup
    }
}
