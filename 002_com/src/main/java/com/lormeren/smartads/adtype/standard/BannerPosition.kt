/*
 * Nine banner anchor spots, laid out as a three-by-three grid.
 */
package com.lormeren.smartads.adtype.standard

internal enum class BannerPosition {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    MIDDLE_LEFT, MIDDLE_CENTER, MIDDLE_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
