package com.lormeren.appengine.privacymanager

/**
 * Hands the consent info to the GDPR privacy center, which reads it when it is created.
 */
object PrivacyGdpr {
    private val logger = PrivacyManager.logger

    var consentInfo: PrivacyCenterConsentInfo? = null
        private set

    fun showPrivacyCenter(consentInfo: PrivacyCenterConsentInfo) {
        logger.verbose("Showing GDPR Privacy Center: ${consentInfo.url}")
        this.consentInfo = consentInfo
    }
}
