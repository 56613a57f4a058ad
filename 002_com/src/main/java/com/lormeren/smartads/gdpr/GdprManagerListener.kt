/*
 * Receives GDPR flags from GdprManager: created on first setup, changed afterwards.
 */
package com.lormeren.smartads.gdpr

interface GdprManagerListener {
    fun onGdprCreated(needsGdpr: Boolean, hasGdpr: Boolean)
    fun onGdprChanged(needsGdpr: Boolean, hasGdpr: Boolean)
}
