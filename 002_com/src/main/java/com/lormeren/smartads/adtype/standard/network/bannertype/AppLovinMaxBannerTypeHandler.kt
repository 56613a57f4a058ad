/*
 * Defines one banner style's lifecycle: create the MaxAdView, configure its listeners and layout,
 * then attach or detach it. The default attach and detach methods are shared by every style.
 */
package com.lormeren.smartads.adtype.standard.network.bannertype

import android.view.ViewGroup
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.SmartAdsPlugin

interface AppLovinMaxBannerTypeHandler {
    fun createAdView(adUnitId: String): MaxAdView

    fun configureAdView(
        adView: MaxAdView,
        listener: MaxAdViewAdListener,
        revenueListener: MaxAdRevenueListener
    )

    fun attachAdView(adView: MaxAdView) {
        // If no view with AD_CONTAINER_ID is found, the banner is silently not added.
        AppEngine.instance().activity.findViewById<ViewGroup?>(SmartAdsPlugin.AD_CONTAINER_ID)?.addView(adView)
    }

    fun detachAdView(adView: MaxAdView) {
        val adViewParent = adView.parent
        // Does nothing when the view has no ViewGroup parent, so repeated detaches are harmless.
        if (adViewParent is ViewGroup) {
            adViewParent.removeView(adView)
        }
    }
}
