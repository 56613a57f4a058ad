/*
 * Builds a fixed-height standard MAX banner. createAdView returns a plain MaxAdView.
 * configureAdView wires the listeners and gives the view full width, with its height taken from
 * the banner_height dimension resource.
 */
package com.lormeren.smartads.adtype.standard.network.bannertype

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.ads.MaxAdView
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.R
import com.lormeren.smartads.log.SmartAdsLogger

class AppLovinMaxStandardBannerHandler(
    private val logger: SmartAdsLogger
) : AppLovinMaxBannerTypeHandler {

    override fun createAdView(adUnitId: String): MaxAdView {
        logger.verbose("Create Standard AppLovinMax Banner View.")
        return MaxAdView(adUnitId)
    }

    override fun configureAdView(
        adView: MaxAdView,
        listener: MaxAdViewAdListener,
        revenueListener: MaxAdRevenueListener
    ) {
        adView.setListener(listener)
        adView.setRevenueListener(revenueListener)
        // getDimensionPixelSize turns the resource into whole pixels for the current display
        // density.
        val heightPx: Int = AppEngine.instance().activity.resources
            .getDimensionPixelSize(R.dimen.banner_height)
        // Unlike the adaptive handler, no background color is set here.
        adView.layoutParams = FrameLayout.LayoutParams(
            MATCH_PARENT,
            heightPx
        )

        logger.verbose("Configure Standard AppLovinMax Banner View. Layout: width = $MATCH_PARENT, height = $heightPx")
    }

}
