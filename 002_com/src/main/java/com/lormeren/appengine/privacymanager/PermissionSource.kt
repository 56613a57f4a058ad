package com.lormeren.appengine.privacymanager

/**
 * Where a permission came from.
 */
enum class PermissionSource {
    CONFIGURATION,
    CACHED_CONSENT,
    USER_CONSENT
}
