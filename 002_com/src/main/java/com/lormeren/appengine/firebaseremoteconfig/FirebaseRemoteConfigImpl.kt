/*
 * Sets up Firebase Remote Config for the default Firebase app, fetches and activates its values,
 * and reports the result to the rest of the engine. init must run first: it requests an
 * installation token, creates the config instance with a zero minimum fetch interval and starts
 * the fetch. When the fetch ends, onFetchEnded writes the outcome into initializationStatus and
 * posts it as the AppEngineEvent_FirebaseInitialized event. Before init, remoteConfig is null and
 * getValue returns null.
 */
package com.lormeren.appengine.firebaseremoteconfig

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.eventdispatcher.EventDispatcher
import com.lormeren.appengine.eventdispatcher.IEventObserver
import com.lormeren.appengine.eventdispatcher.events.Event
import com.lormeren.appengine.log.Logger
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.firebase.remoteconfig.remoteConfigSettings

class FirebaseRemoteConfigImpl: IEventObserver {

    var remoteConfig: FirebaseRemoteConfig? = null
    var valueTokenFirebase: String? = null
    /**
     * The same mutable map is exposed by status and sent with the event, so readers see every
     * later update; isInitialized only turns true once a fetch has finished.
     */
    private val initializationStatus = mutableMapOf<String, Any>(
        "isInitialized" to false,
        "isFetchSuccess" to false,
        "reason" to ""
    )
    val status: Map<String, Any>
        get() = initializationStatus

    private val logger = Logger.getLogger("AppEngine", javaClass.name)

    fun getValue(stringValueRemoteConfig: String): FirebaseRemoteConfigValue? = remoteConfig?.getValue(stringValueRemoteConfig)

    fun getFireBaseToken() {
        // getToken(true) forces a fresh token; valueTokenFirebase stays null until the request
        // succeeds and is left unchanged on failure.
        FirebaseInstallations.getInstance(FirebaseApp.getInstance()).getToken(true).addOnCompleteListener {
            if (it.isSuccessful) {
                valueTokenFirebase = it.result?.token
                remoteConfig?.all?.keys
                logger.verbose("Instance ID Token:: $valueTokenFirebase ")
            }
        }
    }

    fun logAllKeysFromRemoteConfig() {
        logger.verbose("Availables Keys:")
        remoteConfig?.all?.keys?.forEach {
            logger.verbose(it)
        }

        remoteConfig?.all?.forEach {
            if (!it.key.isNullOrEmpty()) logger.verbose("Key: [${it.key}], value: [${it.value.asString()}]")
        }
    }

    fun init() {
        getFireBaseToken()

        remoteConfig = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance())
        val configSettings = remoteConfigSettings {
            // Zero means every fetch goes to the server instead of using cached values.
            minimumFetchIntervalInSeconds = 0
        }
        remoteConfig?.setConfigSettingsAsync(configSettings)

        fetchDataRemoteConfig()
    }

    private fun fetchDataRemoteConfig() {
        remoteConfig?.fetchAndActivate()
            ?.addOnCompleteListener { task ->
                when {
                    task.isSuccessful -> {
                        // When log_enabled is true the engine's remote VPN flag is switched on; a
                        // false value leaves it unchanged.
                        getValue("log_enabled")?.asBoolean()?.let{ isDebug ->
                            if(isDebug){
                                AppEngine.instance().setVpnRemote(true)
                            }
                        }
                        logAllKeysFromRemoteConfig()
                        onFetchEnded(true)
                    }
                    else -> {
                        // A failed task is reported by the failure listener below; only a cancelled
                        // task, which that listener does not receive, is reported here, so the
                        // event is posted once.
                        if (task.isCanceled) onFetchEnded(isSuccess = false, reason = task.exception?.message)
                    }
                }
            }
            ?.addOnFailureListener {
                onFetchEnded(
                    isSuccess = false,
                    reason = it.message
                )
                logger.verbose("It wasn't able to load Firebase RemoteConfig due to too many fetches in a short time period. Please, note this is a Firebase limitation.")
            }
    }

    override fun notifyEvent(event: Event) {
        logger.verbose("event: $event")
    }

    private fun onFetchEnded(isSuccess: Boolean, reason: String? = null) {
        initializationStatus["isInitialized"] = true
        initializationStatus["isFetchSuccess"] = isSuccess
        initializationStatus["reason"] = reason ?: ""
        EventDispatcher.getInstance().postEvent(
            "AppEngineEvent_FirebaseInitialized",
            this,
            initializationStatus
        )
        logger.verbose("AppEngineEvent_FirebaseInitialized: $initializationStatus")
    }
}
