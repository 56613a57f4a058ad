/*
 * Callbacks through which the presenter reports a native ad's outcome, each carrying the network
 * ad and, where relevant, its placement name.
 */
package com.lormeren.smartads.adtype.nativead.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

interface NativeAdPresenterListener {
    fun onWillPresentAd(placement: String, trigger: String, nativeAdFormat: String)
    /**
     * impressions receives the stored event count at the moment of failure.
     */
    fun onAdPresentationError(
        networkAd: NetworkAd,
        placement: String,
        error: NetworkAdPresentationError,
        impressions: Int
    )

    fun onAdOpened(networkAd: NetworkAd, placement: String)
    fun onAdClosed(networkAd: NetworkAd, placement: String)
    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String)
    fun onAdRevenuePaid(networkAd: NetworkAd)
}
