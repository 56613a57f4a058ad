/*
 * Converts a regulation in the older country format into the current RegulationConfiguration. It
 * keeps only the config id, the consent-required flag and the privacy-center flag from the nested
 * countryRegulation, and fills every other field with fixed defaults.
 */
package com.lormeren.appengine.privacymanager

import com.lormeren.appengine.privacymanager.jsonmodel.CountryRegulationOld
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration

// Maps an old-format country regulation onto a configuration with every permission group set to ON.
private fun convertDataRegulationOld(configConvert: CountryRegulationOld): RegulationConfiguration {
    // A missing countryRegulation leaves configId at 0 and both flags null. The three
    // PermissionGroup arguments are identical, so every group grants ON to analytics, push, crash
    // and monetization.
    return RegulationConfiguration(
            configConvert.countryRegulation?.configId ?: 0,
            null,
            configConvert.countryRegulation?.consentRequired,
            null,
            "",
            configConvert.countryRegulation?.privacyCenterEnabled,
            0,
            null,
            PermissionGroup(
                analytics = Permission.ON,
                push = Permission.ON,
                crash = Permission.ON,
                monetization = Permission.ON
            ),
            PermissionGroup(
                analytics = Permission.ON,
                push = Permission.ON,
                crash = Permission.ON,
                monetization = Permission.ON
            ),
            PermissionGroup(
            analytics = Permission.ON,
            push = Permission.ON,
            crash = Permission.ON,
            monetization = Permission.ON
        ),
            null,
            false
    )
}
