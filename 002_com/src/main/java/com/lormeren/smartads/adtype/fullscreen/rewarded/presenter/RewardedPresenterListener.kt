/*
 * Declares the events RewardedPresenter reports to the code that serves rewarded ads: ready,
 * opened, clicked, finished with a reward flag, presentation error and revenue paid. Every call
 * carries the NetworkAd, and most also carry the placement and the saved impression count.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

/**
 * RewardedPresenter callback class.
 *
 * Allows the network callback listener to communicate to a rewardedListener instance.
 */
interface RewardedPresenterListener {

    /**
     * Forwarded unchanged from RewardNetworkAdViewerListener.setReadyNetworkAd, whether or not a
     * presentation is running.
     */
    fun onAdReady(networkAd: NetworkAd)

    /**
     * Called when the ad presentation finishes; [shouldReward] tells whether the user should receive reward.
     *
     * @param networkAd the ad embedded in the network that called this method
     * @param placement the location on the app where the ad is being presented (media, level_up...)
     */
    fun onAdPresentationFinished(networkAd: NetworkAd, placement: String, impressions: Int, shouldReward: Boolean)

    /**
     * Method that deals with non predictable or non recoverable failures while trying to present or loading the ad.
     * You should terminate the serving to the current rewarded placement until the ad is available again.
     *
     * @param networkAd the ad embedded in the network that called this method
     * @param placement the location where the ad should be presented (media, level_up...)
     * @param error the error cause of the rewarded ad presentation
     */
    fun onAdPresentationError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError)

    /**
     * Sent on each open while a placement is set; impressions already counts this opening.
     */
    fun onAdOpened(networkAd: NetworkAd, placement: String, impressions: Int)

    /**
     * Sent when the user clicks the ad during a presentation, with the current placement and
     * count.
     */
    fun onAdLeaveApplication(networkAd: NetworkAd, placement: String, impressions: Int)

    /**
     * Method that depends on the validation of an ad impression.
     *
     * @param networkAd the ad embedded in the network that called this method
     */
    fun onAdRevenuePaid(networkAd: NetworkAd)
}
