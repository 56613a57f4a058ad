/*
 * Told by AdTypeManager once initialize has loaded the configuration, started the ad networks and
 * built the enabled controllers.
 */
package com.lormeren.smartads.adtype

interface AdTypeManagerListener {
    fun onManagerInitialized()
}
