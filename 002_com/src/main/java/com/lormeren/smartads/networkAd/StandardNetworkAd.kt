/*
 * A NetworkAd that also exposes its size as a RectF and an optional view to show it in.
 */
package com.lormeren.smartads.networkAd

import android.graphics.RectF
import android.view.View

interface StandardNetworkAd: NetworkAd {
    /**
     *  Returns the size of the Ad in [RectF]
     */
    abstract val size: RectF

    /**
     * Return the view where the Ad will be shown
     */
    abstract val view: View?
}
