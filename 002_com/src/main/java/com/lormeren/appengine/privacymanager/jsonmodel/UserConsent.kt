package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * A consent given by the user, with the configuration and package it was given for.
 */
data class UserConsent(
    val configId: Int?,
    val packageConfig: PackageConfig?,
    val consentLevel: Int?,
    val permissions: List<ProviderTypePermission>?,
    val consentScreen: String?
)
