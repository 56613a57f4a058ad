package com.lormeren.appengine.privacymanager.jsonmodel.v3

import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration

/**
 * Reply of the regulation/v3 endpoint.
 */
data class CountryRegulationResponse(
    val countryCode: String?,
    val regulation: RegulationConfiguration?
)
