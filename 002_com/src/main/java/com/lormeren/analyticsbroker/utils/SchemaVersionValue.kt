/*
 * The schema_version of the plugin configuration, sent to Adjust as a session parameter; empty
 * until TrackerFactory finds one.
 */
package com.lormeren.analyticsbroker.utils

internal object SchemaVersionValue {
    var schemaVersion: String = ""
}
