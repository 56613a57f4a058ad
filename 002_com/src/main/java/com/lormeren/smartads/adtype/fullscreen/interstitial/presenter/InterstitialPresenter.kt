/*
 * Decides whether an interstitial may be shown for a placement, presents it, and tracks it until
 * it closes or fails. The caller first asks canShow, then calls show, while ad callbacks arrive
 * through the NetworkAdViewerListener methods. placementShown and presentedAd hold the ad
 * currently on screen, and each callback acts only while placementShown is set. A timer started in
 * show reports a presentation error if no open callback arrives. lastExhibition, set on close,
 * drives the cooldown check, and the event count lives in shared preferences so it persists across
 * instances.
 */
package com.lormeren.smartads.adtype.fullscreen.interstitial.presenter

import android.preference.PreferenceManager

import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.helper.CustomEventHelper
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

import java.security.InvalidParameterException
import java.util.Date

class InterstitialPresenter @Throws(InvalidParameterException::class) constructor(
    placements: List<String>,
    displayProbabilities: List<Int>,
    private val eventsToEnable: Int,
    private val cooldownInSec: Int,
    private val listener: InterstitialPresenterListener
) : NetworkAdViewerListener {

    /**
     * Used for any placement that was not listed in the constructor.
     */
    private val defaultDisplayProbability = 60
    private val eventCountKey = "smartInterstitialCurrentEventCount"

    private val logger: SmartAdsLogger = DefaultLogger(this::class.java.simpleName, "Interstitial")
    private val placementsDisplayProbabilities = mutableMapOf<String, Int>()
    /**
     * Started by show and reset on open, close or any error.
     */
    private val adPresentationStartTimer = StateConsciousTimer(60000L)

    private var placementShown: String? = null
    private var presentedAd: NetworkAd? = null
    /**
     * Stays null until the first ad closes, so the cooldown check passes on the first show.
     */
    private var lastExhibition: Date? = null

    init {
        logger.verbose("Instantiating InterstitialPresenter")
        logger.verbose(placements.toString())
        // Pairs the lists by index, so displayProbabilities must be at least as long as
        // placements. If a placement appears twice, the later probability wins.
        placements.forEachIndexed() { index, placement ->
            placementsDisplayProbabilities[placement] = displayProbabilities[index]
        }
        // Reports a presentation error when the ad doesn't open before the timer runs out
        adPresentationStartTimer.listener = object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                val error = NetworkAdPresentationError(
                    ImpressionMissReason.SDK_NO_ANSWER,
                    "onAdOpened not called!"
                )
                handlePresentationError(presentedAd, "$placementShown", error)
            }
        }
    }

    /**
     * The state is set and the timer resumed before presentAd, so callbacks fired during presentAd
     * already see the placement. An ad that is not loaded goes to onAdExpired, and a throwing
     * presentAd becomes an AD_PRESENTATION_ERROR.
     */
    fun show(placement: String, networkAd: NetworkAd) = runOnUIThread {
        try {
            if (networkAd.isLoaded) {
                placementShown = placement
                presentedAd = networkAd
                adPresentationStartTimer.resume()
                networkAd.presentAd()
            } else {
                handleExpiredAd(networkAd, placement)
            }
        } catch (e: Exception) {
            val error = NetworkAdPresentationError(
                ImpressionMissReason.AD_PRESENTATION_ERROR,
                "Exception when presenting $placement: ${e.message}"
            )
            handlePresentationError(networkAd, placement, error)
        }
    }

    /**
     * Clears the tracking state and notifies the listener with the ad only; the placement is not
     * passed on.
     */
    private fun handleExpiredAd(networkAd: NetworkAd, placement: String) {
        cleanUpAfterError()
        listener.onAdExpired(networkAd)
    }

    fun handlePresentationError(
        networkAd: NetworkAd?,
        placement: String,
        error: NetworkAdPresentationError
    ) {
        cleanUpAfterError()
        listener.onAdPresentationError(networkAd, placement, error)
    }

    /**
     * Shared by the expired and error paths so the timer cannot fire later for an ad that has
     * already been reported.
     */
    private fun cleanUpAfterError() {
        adPresentationStartTimer.reset()
        placementShown = null
        presentedAd = null
    }

    fun destroy() {
        adPresentationStartTimer.reset()
    }

    /**
     * The checks run in order and short-circuit. A probability miss skips the rest, so a COOLDOWN
     * miss event is sent only when the first two conditions pass.
     */
    fun canShow(placement: String): Boolean {
        return isShowProbabilityConditionMet(placement) &&
                isEventsToEnableConditionMet() &&
                isCooldownConditionMet(placement)
    }

    private fun isShowProbabilityConditionMet(placement: String): Boolean {
        // Draws an integer from 0 to 99 inclusive. With the default of 60, draws 0 to 59 pass,
        // which is 60 of the 100 values.
        val random: Int = (Math.random() * 100).toInt()
        val displayProbability = getDisplayProbability(placement)
        val shouldShow = random < displayProbability

        if (!shouldShow) {
            logger.debug("Interstitial won't show, display probability not reached - random: $random, probability: $displayProbability")
            CustomEventHelper.sendImpressionMissEvent(ImpressionMissReason.PROBABILITY, placement)
        }

        return shouldShow
    }

    private fun isEventsToEnableConditionMet(): Boolean {
        val eventsToEnableElapsed = retrieveEventsToEnableElapsed()
        // The comparison is strict: with eventsToEnable 3, the stored count must reach 4. A
        // failure here sends no miss event.
        val shouldShow = eventsToEnableElapsed > eventsToEnable

        if (!shouldShow) {
            logger.debug("Interstitial won't show, events elapsed is not greater than events to enable - eventsToEnable: $eventsToEnable, elapsed: $eventsToEnableElapsed")
        }

        return shouldShow
    }

    private fun isCooldownConditionMet(placement: String): Boolean {
        // While lastExhibition is null, the elapsed time is the whole epoch time in milliseconds,
        // which clears any cooldown.
        val timeElapsedSinceLastExhibition = Date().time - (lastExhibition?.time ?: 0)
        // The cooldown is converted to milliseconds. For example, 30 seconds becomes 30000, so
        // 29500 ms elapsed fails and 30000 passes.
        val shouldShow = timeElapsedSinceLastExhibition >= cooldownInSec * 1000

        if (!shouldShow) {
            logger.debug("Interstitial won't show, cooldown time not reached - cooldown: $cooldownInSec, elapsed: ${timeElapsedSinceLastExhibition / 1000}")
            CustomEventHelper.sendImpressionMissEvent(ImpressionMissReason.COOLDOWN, placement)
        }

        return shouldShow
    }

    /**
     * Reads the stored count and writes it back plus one. Two calls in a row therefore add 2 to
     * the count.
     */
    fun incrementEventsToEnable() {
        saveEventsToEnable(retrieveEventsToEnableElapsed() + 1)
    }

    private fun saveEventsToEnable(eventsToEnableInterstitial: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().activity.applicationContext)
        val editor = prefs.edit()
        editor.putInt(eventCountKey, eventsToEnableInterstitial)
        // apply writes asynchronously, but an immediate read through the same preferences object
        // still sees the new value.
        editor.apply()
    }

    private fun retrieveEventsToEnableElapsed(): Int {
        val prefs =
            PreferenceManager.getDefaultSharedPreferences(AppEngine.instance().activity.applicationContext)
        return prefs.getInt(eventCountKey, 0)
    }

    private fun getDisplayProbability(placement: String): Int {
        return placementsDisplayProbabilities[placement] ?: defaultDisplayProbability
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.verbose("onAdClosed", networkAd)
        // Runs only when show recorded a placement. The presenter clears its state and starts the
        // cooldown only after the listener has been told.
        placementShown?.let { placement ->
            adPresentationStartTimer.reset()
            listener.onAdClosed(networkAd, placement)
            placementShown = null
            presentedAd = null
            lastExhibition = Date()
        }
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("interstitialOnScreen", networkAd)
        // Opening only stops the timer. The placement stays set so that a later click, error or
        // close can still be reported.
        placementShown?.let { placement ->
            adPresentationStartTimer.reset()
            listener.onAdOpened(networkAd, placement)
        }
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.debug("onNetworkAdClicked", networkAd)
        placementShown?.let {
            listener.onAdLeaveApplication(networkAd, it)
        }
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug("onNetworkAdError", networkAd)
        // Errors that arrive when no ad is being tracked are dropped after logging.
        placementShown?.let {
            handlePresentationError(networkAd, it, error)
        }
    }

    /**
     * Forwarded even when no placement is being tracked.
     */
    override fun onAdRevenuePaid(networkAd: NetworkAd) {
        listener.onAdRevenuePaid(networkAd)
    }
}
