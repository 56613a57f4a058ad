/*
 * Callbacks a controller fires around showing a fullscreen ad: start, close or failure.
 */
package com.lormeren.smartads.adtype

interface AdTypeControllerListener {
    fun onFullscreenAdPresentationError(controller: AdTypeController, placement: String?)
    /**
     * Callers may omit reward and revenue; revenue then defaults to the string "0", not null.
     */
    fun onFullscreenAdClosed(controller: AdTypeController, placement: String?,
                             shouldReward: Boolean? = null, revenueUsd: String? = "0")
    fun onFullscreenAdPresentationStart(controller: AdTypeController, placement: String?,
                                        clickSource: String? = null)
}
