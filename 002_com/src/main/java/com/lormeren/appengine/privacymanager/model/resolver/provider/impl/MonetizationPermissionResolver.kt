package com.lormeren.appengine.privacymanager.model.resolver.provider.impl

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.provider.AbstractProviderPermissionResolver

/**
 * Also keeps the IAB consent string given with the monetization consent.
 */
class MonetizationPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    consentLevel: Int?,
    permissionSource: PermissionSource?,
    val consentString: String?
) : AbstractProviderPermissionResolver(providerTypePermission, consentLevel, permissionSource)
