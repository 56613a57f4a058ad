package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission

/**
 * Body of the consent posted to the regulation/v4 endpoint.
 */
data class ConsentVO(
    val advertisingId: String?,
    val appVersion: String?,
    val platform: String,
    val configId: Int?,
    val packageId: Int?,
    val packageRevision: Int?,
    val consentLevel: Int?,
    val permissions: List<ProviderTypePermission>?,
    val consentScreen: String?
)
