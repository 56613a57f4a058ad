/*
 * Common lifecycle and configuration contract shared by every ad-type controller.
 */
package com.lormeren.smartads.adtype

interface AdTypeController {
    val adFormat: String
    val controllerListener: AdTypeControllerListener
    var triggerName: String?
    var placements: List<String>?

    fun destroy()
    fun pause()
    fun resume()
}
