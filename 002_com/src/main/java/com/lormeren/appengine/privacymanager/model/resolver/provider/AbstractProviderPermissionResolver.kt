/*
 * Resolves permissions within one provider type. Named providers keep their own entry, and all
 * others share one fallback entry. Each entry records its source, so updatePermissionInfo can
 * retag it.
 */
package com.lormeren.appengine.privacymanager.model.resolver.provider

import com.lormeren.appengine.privacymanager.PermissionSource
import com.lormeren.appengine.privacymanager.jsonmodel.Permission
import com.lormeren.appengine.privacymanager.jsonmodel.ProviderTypePermission
import com.lormeren.appengine.privacymanager.model.resolver.IPermissionResolver

/**
 * Gives each named provider its own permission, and the type's permission to the others.
 */
abstract class AbstractProviderPermissionResolver(
    providerTypePermission: ProviderTypePermission,
    val consentLevel: Int?,
    permissionSource: PermissionSource?
) : IPermissionResolver {

    /**
     * Pairs a permission with the source it came from.
     */
    class PermissionInfo(val permission: Permission?, val permissionSource: PermissionSource?)

    /**
     * The fallback for providers not in permissionMap; it is a var because updatePermissionInfo
     * replaces it.
     */
    private var otherProviders = PermissionInfo(providerTypePermission.permission, permissionSource)

    /**
     * Built as a new mutable map, so updates leave the providers map it was read from unchanged;
     * null providers give an empty map, and then every provider uses the fallback.
     */
    val permissionMap: MutableMap<String, PermissionInfo> =
        providerTypePermission.providers.orEmpty()
            .mapValuesTo(mutableMapOf()) { PermissionInfo(it.value, permissionSource) }

    /**
     * Example: with providers {"a": OFF} and a type permission of ON, "a" resolves to OFF and "b"
     * resolves to ON.
     */
    override fun getPermission(provider: String): Permission? =
        (permissionMap[provider] ?: otherProviders).permission

    /**
     * Every provider holding oldPermission gets newPermission from permissionSource.
     */
    fun updatePermissionInfo(oldPermission: Permission, newPermission: Permission, permissionSource: PermissionSource) {
        // Matching is by permission value, so a named provider whose entry changes stays named.
        permissionMap.entries.forEach {
            if (it.value.permission == oldPermission) {
                it.setValue(PermissionInfo(newPermission, permissionSource))
            }
        }
        if (otherProviders.permission == oldPermission) {
            otherProviders = PermissionInfo(newPermission, permissionSource)
        }
    }
}
