/*
 * Watches device tilt through an OrientationEventListener bound to the app engine activity's
 * application context, and runs the given Runnable when the sensor angle enters a new quadrant
 * that the display rotation agrees with. Callers switch sensing on and off with enable and
 * disable. The sensor callback and changeRotation share currentOrientation and
 * lastOrientationChangeTime, and changeRotation updates both, so changes are reported at most once
 * per 500 ms.
 */
package com.lormeren.smartads.adtype.nativead.utils

import android.content.Context
import android.os.Build
import android.view.OrientationEventListener
import android.view.Surface.ROTATION_0
import android.view.Surface.ROTATION_180
import android.view.Surface.ROTATION_270
import android.view.Surface.ROTATION_90
import android.view.WindowManager
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger

internal class NativeAdOrientationHandler(orientationChangeListener: Runnable) {

    private val logger: SmartAdsLogger = DefaultLogger(javaClass.simpleName, AdTypeModel.NATIVE.logValue)

    // Track current orientation (ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270)
    private var currentOrientation = 0

    /**
     * Minimum gap in milliseconds between two reported changes, measured from
     * lastOrientationChangeTime.
     */
    private val delay = 500

    // Track last when orientation changed
    private var lastOrientationChangeTime = 0L

    private val orientationListener: OrientationEventListener =
        object : OrientationEventListener(AppEngine.instance().activity.applicationContext) {

            override fun onOrientationChanged(orientation: Int) {
                // ORIENTATION_UNKNOWN arrives when the device lies near flat, and returning early
                // keeps the last quadrant.
                if (orientation == ORIENTATION_UNKNOWN) return
                val currentTime = System.currentTimeMillis() // MS

                if (currentTime - lastOrientationChangeTime >= delay) {
                    // On API 30 and above the activity's display gives the rotation, falling back
                    // to 0 (ROTATION_0) when there is no display, while older APIs read the
                    // deprecated default display.
                    val rotation= if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        AppEngine.instance().activity.display?.rotation ?: 0
                    } else {
                        @Suppress("DEPRECATION")
                        (AppEngine.instance().activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
                    }

                    // Sensor degrees split into quadrants centred on 90, 180 and 270, and 0..44
                    // with 315..359 fall to the else branch. For example, 100 degrees lands here
                    // but counts only if the screen is also in landscape, so a tilt the UI has not
                    // followed is ignored.
                    if (orientation in 45..134) {
                        if (currentOrientation != ROTATION_90 && (rotation == ROTATION_90 || rotation == ROTATION_270)) {
                            changeRotation(ROTATION_90, orientationChangeListener)
                        }
                    } else if (orientation in 135..224) {
                        if (currentOrientation != ROTATION_180 && (rotation == ROTATION_0 || rotation == ROTATION_180)) {
                            changeRotation(ROTATION_180, orientationChangeListener)
                        }
                    } else if (orientation in 225..314) {
                        if (currentOrientation != ROTATION_270 && (rotation == ROTATION_90 || rotation == ROTATION_270)) {
                            changeRotation(ROTATION_270, orientationChangeListener)
                        }
                    } else {
                        if (currentOrientation != ROTATION_0 && (rotation == ROTATION_0 || rotation == ROTATION_180)) {
                            changeRotation(ROTATION_0, orientationChangeListener)
                        }
                    }
                }
            }
        }

    fun enable() {
        orientationListener.enable()
    }

    fun disable() {
        orientationListener.disable()
    }

    /**
     * The listener runs before the timestamp is taken, so the 500 ms window starts after it
     * returns.
     */
    private fun changeRotation(orientation: Int, listener: Runnable) {
        currentOrientation = orientation
        listener.run()
        lastOrientationChangeTime = System.currentTimeMillis()
        logger.debug("Native Ad Orientation changed (${getRotationName(orientation)})")
    }

    // Human-readable name for a rotation value
    private fun getRotationName(rotation: Int): String {
        return when (rotation) {
            ROTATION_0 -> "ROTATION_0 (Portrait Normal)"
            ROTATION_90 -> "ROTATION_90 (Landscape Inverted)"
            ROTATION_180 -> "ROTATION_180 (Portrait Inverted)"
            ROTATION_270 -> "ROTATION_270 (Landscape Normal)"
            else -> "UNKNOWN"
        }
    }
}
