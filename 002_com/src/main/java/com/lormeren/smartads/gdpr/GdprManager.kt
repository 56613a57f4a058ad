/*
 * Keeps app-wide GDPR flags and reports them to one optional listener: the first setup or update
 * since start or destroy fires onGdprCreated, and later updates fire onGdprChanged.
 */
package com.lormeren.smartads.gdpr

object GdprManager {
    var needGdpr: Boolean = false
        private set

    var hasGdpr: Boolean = false
        private set

    var listener: GdprManagerListener? = null

    private var initialized = false

    @Synchronized
    fun setupGdprConsent(needGdpr: Boolean, hasGdpr: Boolean) {
        initialized = true
        this.needGdpr = needGdpr
        this.hasGdpr = hasGdpr

        listener?.onGdprCreated(this.needGdpr, this.hasGdpr)
    }

    @Synchronized
    fun updateGdprConsent(needGdpr: Boolean, hasGdpr: Boolean) {
        // Before any setup, an update falls through to setup, so the listener hears created, not
        // changed.
        if (!initialized) {
            setupGdprConsent(needGdpr, hasGdpr)
            return
        }

        this.needGdpr = needGdpr
        this.hasGdpr = hasGdpr

        listener?.onGdprChanged(this.needGdpr, this.hasGdpr)
    }

    fun destroy() {
        needGdpr = false
        hasGdpr = false
        listener = null
        initialized = false
    }
}
