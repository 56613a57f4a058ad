/*
 * Decides whether a native ad may be shown and carries one presentation through the network ad's
 * callbacks. canShow needs three gates to pass: a random roll against a per-placement probability,
 * a stored event counter raised by incrementEventsToEnable, and a cooldown since the last close.
 * show parses the layout config, remembers the ad and presents it. The network callbacks then
 * reset the presentation timer and forward each outcome to NativeAdPresenterListener.
 */
package com.lormeren.smartads.adtype.nativead.presenter

import androidx.preference.PreferenceManager
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.nativead.NativeAdConfig
import com.lormeren.smartads.entity.nativead.NativeAdFormat
import com.lormeren.smartads.entity.nativead.NativeAdLayout
import com.lormeren.smartads.entity.nativead.NativeAdTheme
import com.lormeren.smartads.helper.ImpressionMissReason
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.google.gson.GsonBuilder
import java.util.Date

/**
 * placements and displayProbabilities are paired by index, so displayProbabilities needs at least
 * as many entries as placements.
 */
class NativeAdPresenter(
    placements: List<String>,
    displayProbabilities: List<Int>,
    private val eventsToEnable: Int,
    private val cooldownInSec: Int,
    private val listener: NativeAdPresenterListener,
) : NetworkAdViewerListener {

    private val logger: SmartAdsLogger = DefaultLogger(this::class.java.simpleName, AdTypeModel.NATIVE.logValue)
    /**
     * Filled once in init; a placement listed twice keeps the probability of its last occurrence.
     */
    private val placementsDisplayProbabilities = mutableMapOf<String, Int>()
    /**
     * Null until the first close, so the cooldown check then measures from the epoch and passes.
     */
    private var lastExhibition: Date? = null
    /**
     * Reset on open, close, error and destroy; if it finishes, the presented ad is reported as an
     * SDK_NO_ANSWER error.
     */
    private val adPresentationStartTimer =
        StateConsciousTimer(3000L)
    /**
     * Set in show only after parsing succeeds and cleared on close; the timer listener and hideAd
     * act on it.
     */
    private var presentedAd: NetworkAd? = null
    private val defaultDisplayProbability = 60
    /**
     * The counter is kept in default shared preferences under this key, so it outlives this
     * instance.
     */
    private val eventCountKey = "smartNativeAdCurrentEventCount"

    init {
        logger.verbose("Instantiating NativeAdPresenter")
        logger.verbose(placements.toString())
        placements.forEachIndexed { index, s ->
            placementsDisplayProbabilities[s] = displayProbabilities[index]
        }
        adPresentationStartTimer.listener = (object : StateConsciousTimer.ConsciousTimerListener {
            override fun onTimerFinished() {
                onPresentingAdError(
                    presentedAd!!, presentedAd?.placementName.toString(),
                    NetworkAdPresentationError(
                        ImpressionMissReason.SDK_NO_ANSWER,
                        "onAdOpened not called!",
                    )
                )
            }
        })
    }

    fun destroy() {
        adPresentationStartTimer.reset()
    }

    fun onPresentingAdError(networkAd: NetworkAd, placement: String, error: NetworkAdPresentationError) {
        adPresentationStartTimer.reset()
        listener.onAdPresentationError(networkAd, placement, error, retrieveEventsToEnableElapsed())
    }

    // Configuration behaviour

    fun canShow(placement: String): Boolean {
        // The && short-circuits, so a failed probability roll skips the preference read and the
        // cooldown check; each failing gate logs its own reason.
        return isShowProbabilityConditionMet(placement) &&
                isEventsToEnableConditionMet() &&
                isCooldownConditionMet()
    }

    /**
     * Returns 0 when the key has never been written.
     */
    private fun retrieveEventsToEnableElapsed(): Int {
        val activity = AppEngine.instance().activity
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
        return preferences.getInt(eventCountKey, 0)
    }

    private fun isShowProbabilityConditionMet(placement: String): Boolean {
        // Math.random is below 1, so this yields 0 to 99 inclusive, 100 values.
        val random = (Math.random() * 100).toInt()
        val probability = getDisplayProbability(placement)
        // With the default 60, rolls 0 to 59 pass, 60 of 100; a probability of 0 never passes.
        val reached = random < probability
        if (!reached) {
            logger.debug("Native won't show, display probability not reached - random: $random, probability: $probability")
        }
        return reached
    }

    private fun isEventsToEnableConditionMet(): Boolean {
        val elapsed = retrieveEventsToEnableElapsed()
        // Strictly greater: with eventsToEnable 3, the counter must reach 4 before an ad may show.
        val reached = elapsed > eventsToEnable
        if (!reached) {
            logger.debug("Native won't show, events elapsed is not greater than events to enable - eventsToEnable: $eventsToEnable, elapsed: $elapsed")
        }
        return reached
    }

    private fun isCooldownConditionMet(): Boolean {
        val elapsedMillis = (Date().time - (lastExhibition?.time ?: 0L))
        // The cooldown is converted to milliseconds: 30 seconds needs 30000 ms since the last
        // close.
        val reached = elapsedMillis >= cooldownInSec.times(1000)
        if (!reached) {
            logger.debug("Native won't show, cooldown time not reached - cooldown: $cooldownInSec, elapsed: ${elapsedMillis.div(1000)}")
        }
        return reached
    }

    /**
     * Read-modify-write on the stored counter: from 4 it stores 5.
     */
    fun incrementEventsToEnable() {
        saveEventsToEnable(retrieveEventsToEnableElapsed().plus(1))
    }

    private fun saveEventsToEnable(eventCount: Int) {
        val activity = AppEngine.instance().activity
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity.applicationContext)
        val editor = preferences.edit()
        editor.putInt(eventCountKey, eventCount)
        editor.apply()
    }

    private fun getDisplayProbability(placement: String): Int {
        return placementsDisplayProbabilities.get(placement) ?: defaultDisplayProbability
    }

    // Ad life cycle

    fun show(triggerName: String, placement: String, networkAd: NetworkAd, data: Map<String, Any>) {
        // Any exception, from parsing or from presentAd, is reported to the listener as
        // AD_PRESENTATION_ERROR with the current event count rather than thrown.
        try {
            val nativeAdConfig = parseNativeAdLayoutConfig(data)

            presentedAd = networkAd
            adPresentationStartTimer.resume()
            networkAd.presentAd(nativeAdConfig)

        } catch (error: Exception) {
            adPresentationStartTimer.reset()
            logger.error("Failed to parse native config [placement: ${placement}], [trigger: ${triggerName}], [error: ${error.message}]")
            listener.onAdPresentationError(
                networkAd,
                placement,
                NetworkAdPresentationError(
                    ImpressionMissReason.AD_PRESENTATION_ERROR,
                    "Failed to parse native ad configuration: ${error.message}"
                ),
                retrieveEventsToEnableElapsed()
            )
        }
    }

    private fun parseNativeAdLayoutConfig(data: Map<String, Any>): NativeAdConfig {
        // Expects data["smartads"] to be a map holding native_ad_format and native_ad_theme.
        val smartadsData = data["smartads"] as? Map<*, *>
            ?: throw IllegalArgumentException("Missing 'smartads' key in Native Ad layout config data")

        val gson = GsonBuilder().create()

        // The format may arrive as JSON text or as a decoded map, which is serialised back to JSON
        // so Gson can bind it. Any other type throws, and so does a missing key.
        val nativeAdFormat = when (val formatValue = smartadsData["native_ad_format"]) {
            is String -> gson.fromJson(formatValue, NativeAdFormat::class.java)
            is Map<*, *> -> {
                val formatJson = gson.toJson(formatValue)
                gson.fromJson(formatJson, NativeAdFormat::class.java)
            }
            else -> throw IllegalArgumentException("Invalid 'native_ad_format' format in smartads data")
        }

        // Handled the same way as the format, bound to NativeAdTheme.
        val nativeAdTheme = when (val themeValue = smartadsData["native_ad_theme"]) {
            is String -> gson.fromJson(themeValue, NativeAdTheme::class.java)
            is Map<*, *> -> {
                val themeJson = gson.toJson(themeValue)
                gson.fromJson(themeJson, NativeAdTheme::class.java)
            }
            else -> throw IllegalArgumentException("Invalid 'native_ad_theme' format in smartads data")
        }

        val nativeAdLayout = NativeAdLayout(nativeAdFormat, nativeAdTheme)
        return NativeAdConfig(nativeAdLayout)
    }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("nativeAdOnScreen", networkAd)
        // Stops the no-answer timer so it cannot report an error for an ad that did appear.
        adPresentationStartTimer.reset()
        listener.onAdOpened(networkAd, networkAd.placementName.toString())
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.debug("onNetworkAdClicked", networkAd)
        listener.onAdLeaveApplication(networkAd, networkAd.placementName.toString())
    }

    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        adPresentationStartTimer.reset()
        logger.verbose("onAdClosed", networkAd)
        presentedAd = null
        // Starts the cooldown checked by isCooldownConditionMet.
        lastExhibition = Date()
        listener.onAdClosed(networkAd, networkAd.placementName.toString())
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        logger.debug("onNetworkAdError", networkAd)
        // Uses the shared error path, so the timer is reset and the stored event count is
        // attached.
        onPresentingAdError(networkAd, networkAd.placementName.toString(), error)
    }

    override fun onAdRevenuePaid(networkAd: NetworkAd) {
        listener.onAdRevenuePaid(networkAd)
    }

    fun hideAd(triggerName: String) {
        // Does nothing when no ad is being presented.
        presentedAd ?: return

        logger.debug("Hide native ad: [trigger: ${triggerName}]")
        presentedAd!!.selfDestroy()
        // Uses the normal close path, so hiding also clears presentedAd, starts the cooldown and
        // notifies onAdClosed.
        onNetworkAdClosed(presentedAd!!)
    }
}
