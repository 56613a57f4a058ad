/*
 * Builds Google Mobile Ads requests that reflect GdprManager's flags, which are read at build
 * time, so consent recorded later does not change requests already built.
 */
package com.lormeren.smartads.networkAd.manager.googleAd

import android.os.Bundle
import com.lormeren.smartads.gdpr.GdprManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdRequest

object GoogleAdsNetworkAdUtils {

    fun createGoogleAdsAdRequest(): AdRequest {
        return createGoogleAdsAdRequestBuilder().build()
    }

    /**
     * Returns the builder unbuilt so callers can add more settings before build().
     */
    fun createGoogleAdsAdRequestBuilder(): AdRequest.Builder {
        val builder = AdRequest.Builder()

        // Only when consent is needed but missing does an AdMob extras bundle with npa=1 ask for
        // non-personalized ads; needGdpr false or hasGdpr true leaves the request plain.
        if (GdprManager.needGdpr && !GdprManager.hasGdpr) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder
    }

    fun createPublisherAdRequest(): PublisherAdRequest {
        val builder = PublisherAdRequest.Builder()
        if (GdprManager.needGdpr && !GdprManager.hasGdpr) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }
}
