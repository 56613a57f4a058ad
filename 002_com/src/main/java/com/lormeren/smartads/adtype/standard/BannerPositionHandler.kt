/*
 * Places the banner container (SmartAdsPlugin.AD_CONTAINER_ID) at one of the nine BannerPosition
 * spots of its parent. A position is named by its enum name, in any letter case, or by its row
 * alone for the centre spot; a missing or unknown one falls back to the default set from the
 * plug-in configuration, and with neither the container stays where its layout put it.
 */
package com.lormeren.smartads.adtype.standard

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.SmartAdsPlugin
import com.lormeren.smartads.common.runOnUIThread

internal class BannerPositionHandler {

    private var defaultPosition: BannerPosition? = null

    fun setDefaultPosition(position: String?) {
        defaultPosition = toBannerPosition(position)
    }

    fun update(position: String?) {
        val bannerPosition = toBannerPosition(position) ?: defaultPosition ?: return
        runOnUIThread {
            val container = AppEngine.instance().activity?.findViewById<View>(SmartAdsPlugin.AD_CONTAINER_ID)
            (container?.layoutParams as? FrameLayout.LayoutParams)?.let {
                it.gravity = toGravity(bannerPosition)
                container.layoutParams = it
            }
        }
    }

    /**
     * A row alone ("top", "middle", "bottom") names its centre spot.
     */
    private fun toBannerPosition(position: String?): BannerPosition? =
        BannerPosition.values().firstOrNull {
            it.name.equals(position, ignoreCase = true) || it.name.equals("${position}_CENTER", ignoreCase = true)
        }

    private fun toGravity(position: BannerPosition): Int = when (position) {
        BannerPosition.TOP_LEFT -> Gravity.TOP or Gravity.START
        BannerPosition.TOP_CENTER -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        BannerPosition.TOP_RIGHT -> Gravity.TOP or Gravity.END
        BannerPosition.MIDDLE_LEFT -> Gravity.CENTER_VERTICAL or Gravity.START
        BannerPosition.MIDDLE_CENTER -> Gravity.CENTER
        BannerPosition.MIDDLE_RIGHT -> Gravity.CENTER_VERTICAL or Gravity.END
        BannerPosition.BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
        BannerPosition.BOTTOM_CENTER -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        BannerPosition.BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
    }
}
