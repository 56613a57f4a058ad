/*
 * Maps a provider name to its permission; null means no permission is set.
 */
package com.lormeren.appengine.privacymanager.model.resolver

import com.lormeren.appengine.privacymanager.jsonmodel.Permission

interface IPermissionResolver {
    fun getPermission(provider: String): Permission?
}
