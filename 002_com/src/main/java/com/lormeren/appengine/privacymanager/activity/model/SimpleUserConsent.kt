package com.lormeren.appengine.privacymanager.activity.model

import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission

/**
 * The consent as the consent pages send and receive it.
 */
data class SimpleUserConsent(
    val permissions: List<ProviderTypePermission>,
    val consentLevel: Int,
    val consentScreen: String
)
