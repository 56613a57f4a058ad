/*
 * Requests the current Firebase Cloud Messaging registration token asynchronously and writes it to
 * the verbose log, or logs the failure message when the request does not succeed.
 */
package com.lormeren.appengine.firebasetoken

import com.lormeren.appengine.log.Logger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging

object ManagerLogTokenFirebase {
    //================================
    // Properties
    //================================
    private val logger = Logger.getLogger(toString(), javaClass.name)

    //================================
    // Logger
    //================================
    fun infoTokenLogger() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                logger.verbose("Fetching FCM registration token failed", task.exception?.message)
                // Returning here keeps task.result from being read on a failed task, where it
                // would throw.
                return@OnCompleteListener
            }
            val token = task.result
            logger.verbose("Firebase Token: $token")
        })
    }
}
