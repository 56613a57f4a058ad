package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * The privacy regulation that applies to this app and device, as the privacy server sends it.
 * defaultPermissions apply when no consent is required, waitingConsentPermissions while the
 * initial consent is asked for, and failedConsentPermissions when it cannot be presented.
 */
data class RegulationConfiguration(
    val configId: Int,
    val packageConfig: PackageConfig?,
    val consentRequired: Boolean?,
    val regulationType: String?,
    val countryCode: String?,
    val privacyCenterEnabled: Boolean?,
    val packageLoadingTimeout: Int?,
    val permissions: List<ProviderTypePermission>?,
    val defaultPermissions: PermissionGroup,
    val waitingConsentPermissions: PermissionGroup,
    val failedConsentPermissions: PermissionGroup,
    val userConsent: UserConsent?,
    val overrideConsent: Boolean
)
