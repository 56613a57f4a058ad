package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.lormeren.appengine.privacymanager.jsonmodel.UserConsent

/**
 * Body of the consent posted to the regulation/v3 endpoint.
 */
data class ConsentNew(
    val idfa: String?,
    val idfv: String?,
    val appVersion: String?,
    val consent: UserConsent
)
