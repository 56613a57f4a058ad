/*
 * Runs one rewarded ad presentation at a time and turns NetworkAd callbacks into
 * RewardedPresenterListener calls. show stores the ad and placement, starts a watchdog timer and
 * asks the ad to present, and onNetworkAdOpened stops the timer. A reward, a close, an error or
 * the timer running out ends the presentation through erasePresentationStatus, which clears the
 * ad, the placement and the timer. A non-null placementShown marks a presentation in progress, and
 * most callbacks act only while it is set.
 */
package com.lormeren.smartads.adtype.fullscreen.rewarded.presenter

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError

import java.security.InvalidParameterException

/**
 * Class that controls the way rewarded ads are presented and monitor
 * and mediate the callbacks received from the NetworkAd object.
 *
 * A class that implements the [RewardedPresenterListener] interface is required.
 *
 */
class RewardedPresenter @Throws(InvalidParameterException::class) constructor(
        private val listener: RewardedPresenterListener
) : RewardNetworkAdViewerListener {

    /**
     * Key under which the impression count is kept in the default SharedPreferences, so it lasts
     * across instances and app restarts.
     */
    private val impressionCountPreferencesKey = "rewarded_ad_impression_count"
    /**
     * Watchdog that show starts and that is reset when the ad opens or the presentation ends; if
     * it finishes first, the presentation fails with SDK_NO_ANSWER.
     */
    private val adPresentationStartTimer = StateConsciousTimer(10_000L)
    private val logger: SmartAdsLogger = DefaultLogger(javaClass.simpleName, AdTypeModel.REWARDED.logValue)

    private var placementShown: String? = null
    var presentedAd: NetworkAd? = null
    private var impressionCount: Int = 0

    val isPresenting: Boolean
        get() = placementShown != null

    init {
        logger.verbose("Instantiating RewardedPresenter")
        adPresentationStartTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                logger.verbose("Rewarded- Caiu no error de tempo")
                // Relies on show having set presentedAd and placementShown before it resumed the
                // timer; every path that clears them also resets the timer.
                onPresentingAdError(
                    presentedAd!!,
                    placementShown!!,
                    NetworkAdPresentationError(
                        ImpressionMissReason.SDK_NO_ANSWER,
                        "onAdOpened not called!"
                    )
                )
            }
        }
        // Loads the stored count so numbering carries on from earlier sessions; for example, a
        // stored 4 makes the next opened ad report 5.
        setupImpressionCount()
    }

    /**
     * Presents a rewarded ad and manages the callbacks from the [NetworkAd] object that
     * tries to show the ad.
     *
     * @param networkAd the serving [NetworkAd] for a placement
     * @param placement the placement is identifying the ad for a specific reward
     */
    fun show(networkAd: NetworkAd, placement: String) {
        logger.debug("Requesting to show ad", networkAd)
        try {
            // An ad that is not loaded is never presented; it is reported as AD_EXPIRED without
            // starting the timer or changing state.
            if (!networkAd.isLoaded) {
                onNetworkAdError(networkAd, NetworkAdPresentationError(ImpressionMissReason.AD_EXPIRED, "Ad is not ready (probably expired)"))
            } else {
                // The ad and placement are stored before presentAd() so that callbacks fired
                // during that call, and the timer, find them already set.
                this.presentedAd = networkAd
                adPresentationStartTimer.resume()
                logger.verbose("Rewarded- Iniciou")
                placementShown = placement
                networkAd.presentAd()

            }
        } catch (ex: Exception) {
            // If presentAd() throws, placementShown is already set, so onNetworkAdError clears the
            // state and resets the timer before it reports.
            onNetworkAdError(networkAd, NetworkAdPresentationError(ImpressionMissReason.AD_PRESENTATION_ERROR, ex.message))
        }
    }

    /**
     * Ends the presentation as unrewarded and then reports the error. The finish callback reads
     * placementShown before it is cleared, while the error callback uses the placement argument.
     */
    fun onPresentingAdError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError) {
        listener.onAdPresentationFinished(networkAd, placementShown.toString(), impressionCount, false)
        presentedAd = null
        placementShown = null
        erasePresentationStatus()
        listener.onAdPresentationError(networkAd, placement, error)
    }

    fun destroy() {
        adPresentationStartTimer.reset()
    }

    // region -- RewardNetworkAdViewerListener --

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.debug("Ad started to present", networkAd)
        logger.verbose("Rewarded- onNetworkAdOpened")

        // The count goes up and is saved on every open, even when no placement is set and the
        // listener is not told.
        increaseImpressionCount()
        placementShown?.let {
            logger.verbose("Rewarded- Reset")
            adPresentationStartTimer.reset()
            listener.onAdOpened(networkAd, it, impressionCount)
        }
    }

    override fun onNetworkAdRewarded(networkAd: NetworkAd) {
        logger.debug("User was rewarded", networkAd)
        // Finishes with shouldReward true and clears the state, so a later close finds
        // placementShown null and sends no second, unrewarded finish. If no placement is set,
        // the listener is not told.
        placementShown?.let {
            listener.onAdPresentationFinished(networkAd, it, impressionCount, true)
        }
        erasePresentationStatus()
    }

    override fun setReadyNetworkAd(networkAd: NetworkAd) {
        listener.onAdReady(networkAd)
    }

    override fun onAdRevenuePaid(networkAd: NetworkAd) {
        listener.onAdRevenuePaid(networkAd)
    }

    /**
     * Called when the user closed the ad but has not completely seen it.
     * (e.g: closed the ad before the minimum viewing time/mininum video time reached)
     *
     * @param networkAd the ad embedded in the network that called this method
     */
    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.debug("User closed the ad before reward", networkAd)
        placementShown?.let {
            listener.onAdPresentationFinished(networkAd, placementShown.toString(), impressionCount, false)
        }
        erasePresentationStatus()
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.debug("User clicked on ad", networkAd)
        placementShown?.let {
            listener.onAdLeaveApplication(networkAd, it, impressionCount)
        }
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.error("Failed to present Rewarded ad: $error", networkAd)
        // With a placement set, the state is cleared before the listener is told. Without one, for
        // example when show finds an unloaded ad while nothing is presenting, the listener still
        // gets the error, with "null" from toString() as the placement.
        placementShown?.let {
            erasePresentationStatus()
            listener.onAdPresentationError(networkAd, it, error)
        } ?:
            kotlin.run {
                logger.error("Placement Shown is null. Some error occur and it's not possible to notify the listener.")
                listener.onAdPresentationError(networkAd, placementShown.toString(), error)
                logger.error(error.toString())
            }
    }

    // endregion -- RewardNetworkAdViewerListener --

    private fun erasePresentationStatus() {
        logger.verbose("Rewarded- erasePresentationStatus")
        presentedAd = null
        placementShown = null
        // Resetting here stops the watchdog, so it cannot call onPresentingAdError for a
        // presentation that has already ended.
        adPresentationStartTimer.reset()
    }

    @Synchronized
    private fun setupImpressionCount() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().activity.applicationContext)
        impressionCount = preferences.getInt(impressionCountPreferencesKey, 0)
    }

    @Synchronized
    private fun increaseImpressionCount() {
        ++impressionCount
        val preferences = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().activity.applicationContext)
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putInt(impressionCountPreferencesKey, impressionCount)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so this call does not block.
        editor.apply()
    }
}
