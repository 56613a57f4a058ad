package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.utils.appendQueryStringField

/**
 * What the privacy center shows, taken when it is built: the center page of the current
 * configuration, its loading timeout and the current consent as JSON.
 */
class PrivacyCenterConsentInfo {
    val url: String? = PrivacyManager.currentConfig?.packageConfig?.url?.appendQueryStringField("page", "privacy-center")
    val packageLoadingTimeout: Int? = PrivacyManager.currentConfig?.packageLoadingTimeout
    val consentJson: String = PrivacyManager.buildPermissionJson()
}
