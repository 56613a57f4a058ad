package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * What a provider may do: ON runs it fully, SAFE runs it without custom events, OFF not at all.
 */
enum class Permission {
    ON,
    SAFE,
    OFF
}
