/*
 * Callbacks the interstitial presenter sends to its owner, tagged with the placement where one is
 * known. onAdPresentationError can carry a null ad, because the timeout path passes whichever ad
 * is stored at that moment.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

interface InterstitialPresenterListener {
    fun onAdOpened(networkAd: NetworkAd, placement: String)
    fun onAdClosed(networkAd: NetworkAd, placement: String)
    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String)
    fun onAdErrorGeneric(networkAd: NetworkAd, error: String)
    fun onAdExpired(networkAd: NetworkAd)
    fun onAdPresentationError(networkAd: NetworkAd?, placement: String, error: NetworkAdPresentationError)
    fun onAdRevenuePaid(networkAd: NetworkAd)
}
