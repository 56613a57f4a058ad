/*
 * One permission for a whole provider type, kept together with its source.
 */
package com.lormeren.appengine.privacymanager.model.resolver.providertype

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.model.resolver.IPermissionResolver

/**
 * Gives every provider of a type the same permission.
 */
class ProviderTypePermissionResolver(
    val permission: Permission?,
    val permissionSource: PermissionSource?
) : IPermissionResolver {
    /**
     * The provider name is ignored, and a null permission answers null for every provider.
     */
    override fun getPermission(provider: String): Permission? = permission
}
