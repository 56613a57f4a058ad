package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * One permission for all providers of each provider type.
 */
data class PermissionGroup(
    val analytics: Permission,
    val push: Permission,
    val crash: Permission,
    val monetization: Permission?
)
