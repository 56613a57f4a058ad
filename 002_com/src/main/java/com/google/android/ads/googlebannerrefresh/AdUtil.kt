/*
 * Helpers BannerManager uses around display: whether a banner is actually on screen, and what an
 * impression of a cached banner triggers.
 */
package com.google.android.ads.googlebannerrefresh

import android.graphics.Rect
import com.google.android.gms.ads.AdView

internal object AdUtil {

    /**
     * True when the banner and all its ancestors are visible and some of it lies on screen.
     */
    fun isAdViewVisible(adView: AdView): Boolean =
        adView.isShown && adView.getGlobalVisibleRect(Rect())

    /**
     * Passes the impression on to the view's listener. An impression of the displayed banner, while
     * the manager waits for one, starts its rotation timer.
     */
    fun handleAdImpression(bannerManager: BannerManager, adView: AdView) {
        bannerManager.bannerRefreshView.adListener?.onAdImpression()
        if (adView == bannerManager.bannerRefreshView.currentAdView &&
            bannerManager.bannerState == BannerManager.BannerState.WAITING_FOR_IMPRESSION
        ) {
            bannerManager.scheduleRotation(adView)
        }
    }
}
