package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * The older regulation format, as in the bundled default privacy configuration file.
 */
data class CountryRegulationOld(
    val countryRegulation: CountryRegulation?
) {
    data class CountryRegulation(
        val configId: Int?,
        val consentRequired: Boolean?,
        val privacyCenterEnabled: Boolean?
    )
}
