package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * The permissions of one provider type: per provider by name, and a permission for the providers
 * not named. iab carries the IAB consent string given with the consent, if any.
 */
data class ProviderTypePermission(
    val providerType: ProviderType?,
    val permission: Permission?,
    val providers: Map<String, Permission>?,
    val iab: Iab
) {
    data class Iab(val consentString: String?)
}
