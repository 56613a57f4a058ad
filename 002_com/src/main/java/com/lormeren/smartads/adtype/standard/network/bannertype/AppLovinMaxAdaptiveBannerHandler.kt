/*
 * Builds and lays out an anchored adaptive MAX banner. createAdView gives the view an ANCHORED
 * adaptive configuration. configureAdView then wires both listeners and sets a full-width layout.
 * The layout height comes from the adaptive banner height for the current context. The view is
 * painted with backgroundColor, which defaults to red.
 */
package com.lormeren.smartads.adtype.standard.network.bannertype

import android.graphics.Color
import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils.dpToPx
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.log.SmartAdsLogger

class AppLovinMaxAdaptiveBannerHandler(
    private val logger: SmartAdsLogger,
    private val backgroundColor: Int = Color.RED
) : AppLovinMaxBannerTypeHandler {

    override fun createAdView(adUnitId: String): MaxAdView {
        val adaptiveBannerConfig =
            MaxAdViewConfiguration.builder().setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED).build()
        logger.verbose("Create Adaptive AppLovinMax Banner View.")
        return MaxAdView(adUnitId, adaptiveBannerConfig)
    }

    override fun configureAdView(
        adView: MaxAdView,
        listener: MaxAdViewAdListener,
        revenueListener: MaxAdRevenueListener
    ) {
        adView.setListener(listener)
        adView.setRevenueListener(revenueListener)
        // The adaptive height is in dp, so it needs the pixel conversion on the next line; for
        // example, 50 dp at density 2 gives 100 px.
        val heightPt = MaxAdFormat.BANNER.getAdaptiveSize(AppEngine.instance().activity.applicationContext).height
        val heightPx = dpToPx(AppEngine.instance().activity.applicationContext, heightPt)
        // Uses plain ViewGroup.LayoutParams, whereas the standard handler uses
        // FrameLayout.LayoutParams.
        adView.layoutParams = LayoutParams(MATCH_PARENT, heightPx)
        adView.setBackgroundColor(backgroundColor)

        logger.verbose("Configure Adaptive AppLovinMax Banner View. Layout: width = $MATCH_PARENT, height = $heightPx")
    }
}
