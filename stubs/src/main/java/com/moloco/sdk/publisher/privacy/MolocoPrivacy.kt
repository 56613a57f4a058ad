// Stand-in for the Moloco SDK's com.moloco.sdk.publisher.privacy.MolocoPrivacy: keeps the privacy
// settings. Kotlin, because the caller names its arguments.
package com.moloco.sdk.publisher.privacy

object MolocoPrivacy {

    private var privacySettings: PrivacySettings = PrivacySettings()

    @JvmStatic
    fun setPrivacy(settings: PrivacySettings) {
        privacySettings = settings
    }

    data class PrivacySettings(
        val isUserConsent: Boolean? = null,
        val isDoNotSell: Boolean? = null
    )
}
