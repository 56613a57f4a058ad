/*
 * Keeps the last regulation configuration, the user's consent and the consent not yet accepted by
 * the privacy server as JSON files in the app's files directory, so they survive a restart.
 */
package com.lormeren.appengine.privacymanager.filemanager

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent
import com.lormeren.appengine.utils.FileManager
import com.google.gson.Gson
import java.io.File

object PrivacyCacheManager {

    private val logger = Logger.getLogger("AppEngine [PRIVACY]", PrivacyCacheManager::class.java.simpleName)

    private const val CONFIGURATION_FILENAME = "privacy_configuration.json"
    private const val CONSENT_FILENAME = "privacy_consent.json"
    private const val PENDING_CONSENT_FILENAME = "privacy_pending_consent.json"

    val configuration: RegulationConfiguration?
        get() = read(CONFIGURATION_FILENAME, RegulationConfiguration::class.java)

    fun saveConfiguration(configuration: RegulationConfiguration) {
        FileManager.saveJsonFile(CONFIGURATION_FILENAME, "", Gson().toJson(configuration), false)
    }

    fun getConsent(): UserConsent? = read(CONSENT_FILENAME, UserConsent::class.java)

    fun getPendingConsent(): UserConsent? = read(PENDING_CONSENT_FILENAME, UserConsent::class.java)

    /**
     * The consent is also kept as pending until the privacy server accepts it.
     */
    fun saveConsent(consent: UserConsent) {
        val json = Gson().toJson(consent)
        FileManager.saveJsonFile(CONSENT_FILENAME, "", json, false)
        FileManager.saveJsonFile(PENDING_CONSENT_FILENAME, "", json, false)
    }

    fun clearPendingConsent() {
        File(AppEngine.instance().applicationContext.filesDir, PENDING_CONSENT_FILENAME).delete()
    }

    private fun <T> read(filename: String, classOfT: Class<T>): T? {
        return try {
            FileManager.readJsonFile(filename, "", false)?.let { Gson().fromJson(it.toString(), classOfT) }
        } catch (e: Exception) {
            logger.error(e, "Error reading %s", filename)
            null
        }
    }
}
