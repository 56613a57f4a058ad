package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * Body of the consent sent to the regulation/2 endpoint.
 */
data class CompleteUserConsent(
    val advertisingId: String?,
    val appVersion: String?,
    val consent: UserConsent
)
