/*
 * Per-provider permissions for crash providers, resolved entirely by the shared base class.
 */
package com.lormeren.appengine.privacymanager.model.resolver.provider.impl

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.provider.AbstractProviderPermissionResolver

/**
 * Adds nothing to the base class; the separate type only marks the resolver as belonging to crash.
 */
class CrashPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    consentLevel: Int?,
    permissionSource: PermissionSource?
) : AbstractProviderPermissionResolver(providerTypePermission, consentLevel, permissionSource)
