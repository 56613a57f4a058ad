/*
 * Base of the controllers whose ads AdTypeManager coordinates as presentations (interstitial,
 * rewarded and native): it holds the listener they report to, the trigger that asked for the ad
 * and the placement names. The format and the lifecycle calls stay with each controller.
 */
package com.lormeren.smartads.adtype.fullscreen

import com.lormeren.smartads.adtype.AdTypeController
import com.lormeren.smartads.adtype.AdTypeControllerListener

abstract class FullscreenAdTypeController(
    override val controllerListener: AdTypeControllerListener
) : AdTypeController {
    override var triggerName: String? = null
    override var placements: List<String>? = null
}
