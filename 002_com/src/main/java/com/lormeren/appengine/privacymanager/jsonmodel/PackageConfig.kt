package com.lormeren.appengine.privacymanager.jsonmodel

/**
 * The consent page package: its id, revision and URL.
 */
data class PackageConfig(
    val id: Int?,
    val revision: Int?,
    val url: String?
)
