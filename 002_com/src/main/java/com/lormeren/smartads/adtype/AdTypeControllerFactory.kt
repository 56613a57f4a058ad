/*
 * Turns parsed ad-type property models into controllers for standard, interstitial, rewarded and
 * native ads, each wired to the caller's listener and an optional presenter. Every builder follows
 * the same path: it returns null when the model has no waterfall, logs a verbose preparation
 * message, reads integer settings from attribute collections, and constructs the controller inside
 * a try block so that a failing construction is logged as an error and yields null instead of
 * throwing. Retry delays always come from the waterfall's attributes, while request timeout, event
 * count and cooldown come from the ad type's own attributes. The factory keeps no state beyond its
 * logger, so calls can come in any order.
 */
package com.lormeren.smartads.adtype

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialAdController
import com.lormeren.smartads.adtype.fullscreen.interstitial.presenter.InterstitialPresenter
import com.lormeren.smartads.adtype.fullscreen.rewarded.RewardedController
import com.lormeren.smartads.adtype.fullscreen.rewarded.presenter.RewardedPresenter
import com.lormeren.smartads.adtype.nativead.controller.NativeAdsController
import com.lormeren.smartads.adtype.nativead.presenter.NativeAdPresenter
import com.lormeren.smartads.adtype.standard.controller.NoCacheStandardController
import com.lormeren.smartads.adtype.standard.controller.StandardController
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.AttributeModel
import com.lormeren.smartads.entity.AttributeModel.KnownAttributes
import com.lormeren.smartads.entity.InterstitialPropertiesModel
import com.lormeren.smartads.entity.NativeAdPropertiesModel
import com.lormeren.smartads.entity.RewardedPropertiesModel
import com.lormeren.smartads.entity.StandardPropertiesModel
import com.lormeren.smartads.entity.getInt

object AdTypeControllerFactory {
    /**
     * Logs under the SmartAds tag with this object's simple class name, shared by all four
     * builders.
     */
    private val logger = Logger.getLogger(
        "SmartAds", AdTypeControllerFactory::class.java.simpleName
    )

    /**
     * The declared result is StandardController, but every non-null value returned here is a
     * NoCacheStandardController.
     */
    fun fromAdModelPropertiesToStandardController(
        adModelProperties: StandardPropertiesModel,
        controllerListener: AdTypeControllerListener,
        presenter: StandardPresenter? = null
    ): StandardController? {
        // Returns null for a model without a waterfall; past this line the compiler treats
        // waterfallModel as non-null, which lets the attribute reads below dereference it
        // directly.
        adModelProperties.waterfallModel ?: return null

        logger.verbose("Preparing ${AdTypeModel.STANDARD.logValue} ...")

        // Both settings are read before the try block, so an exception from these reads reaches
        // the caller instead of becoming null; only the constructor call is guarded.
        val retryDelaySec = adModelProperties.waterfallModel.attributes
            .getInt(AttributeModel.KnownAttributes.RETRY_DELAY_SEC)

        val requestTimeoutSec = adModelProperties.attributes
            .getInt(AttributeModel.KnownAttributes.REQUEST_TIMEOUT_SEC)

        return try {
            // Arguments from tags through presenter are positional, so they must follow the
            // constructor's parameter order; the placement maps are passed by name.
            NoCacheStandardController(
                adModelProperties.tags,
                adModelProperties.netWorks,
                adModelProperties.placements,
                controllerListener,
                retryDelaySec,
                adModelProperties.networkRequestCounterConfigs,
                requestTimeoutSec,
                presenter,
                placementsModel = adModelProperties.placementNetwork,
                placementLoaders = adModelProperties.placementLoader,
                placementNetworkAdModels = adModelProperties.placementNetworkAdModels,
                placementMetricModels = adModelProperties.placementMetricModels
            )
        } catch (e: Exception) {
            // Only the exception message is logged; the null result tells the caller that no
            // controller exists for this ad type.
            logger.error("Trying to create a StandardController, but got an error: ${e.message}")
            null
        }
    }

    fun fromAdModelPropertiesToInterstitialController(
        adModelProperties: InterstitialPropertiesModel,
        controllerListener: AdTypeControllerListener,
        presenter: InterstitialPresenter? = null
    ): InterstitialAdController? {
        // Same guard as the standard builder: no waterfall means no controller and no log line.
        adModelProperties.waterfallModel ?: return null

        logger.verbose("Preparing ${AdTypeModel.INTERSTITIAL.logValue} ...")

        // Here the attribute reads sit inside the try, so a failure while reading any of the five
        // settings is also logged and turned into null.
        return try {
            val requestTimeoutSec = adModelProperties.attributes.getInt(
                KnownAttributes.REQUEST_TIMEOUT_SEC
            )
            val retryDelaySec = adModelProperties.waterfallModel.attributes.getInt(
                KnownAttributes.RETRY_DELAY_SEC
            )
            // Two separate retry delays: retryDelaySec is passed as the delay without an ad and
            // this one as the delay with an ad, both taken from the waterfall attributes.
            val retryDelaySecWithAd = adModelProperties.waterfallModel.attributes
                .getInt(KnownAttributes.RETRY_DELAY_SEC_WITH_AD)
            // Presentation pacing, meaning events before presentation and the cooldown seconds,
            // comes from the interstitial's own attributes rather than from the waterfall.
            val eventBeforePresentation = adModelProperties.attributes
                .getInt(KnownAttributes.EVENTS_BEFORE_PRESENTATION)
            val cooldownSecBetweenPresentations = adModelProperties.attributes
                .getInt(KnownAttributes.COOLDOWN_SEC_BETWEEN_PRESENTATIONS)

            // Every argument is passed by name, so their order here does not matter; display
            // probabilities and satisfaction policies are forwarded straight from the model.
            InterstitialAdController(
                tags = adModelProperties.tags,
                networks = adModelProperties.netWorks,
                placements = adModelProperties.placements,
                displayProbabilities = adModelProperties.displayProbabilities,
                controllerListener = controllerListener,
                eventsToEnable = eventBeforePresentation,
                cooldownInSec = cooldownSecBetweenPresentations,
                retryIntervalInSec = retryDelaySec,
                retryIntervalWithAdInSec = retryDelaySecWithAd,
                satisfactionPolicies = adModelProperties.satisfactionPolicies,
                networkRequestCounterConfigs = adModelProperties.networkRequestCounterConfigs,
                networkRequestTimeoutInSec = requestTimeoutSec,
                presenter = presenter,
                placementsModel = adModelProperties.placementNetwork,
                placementLoaders = adModelProperties.placementLoader,
                placementNetworkAdModels = adModelProperties.placementNetworkAdModels,
                placementMetricModels = adModelProperties.placementMetricModels
            )
        } catch (e: Exception) {
            logger.error("Trying to create a InterstitialController, but got an error: ${e.message}")
            null
        }
    }

    fun fromAdModelPropertiesToRewardedController(
        adModelProperties: RewardedPropertiesModel,
        controllerListener: AdTypeControllerListener,
        presenter: RewardedPresenter? = null
    ): RewardedController? {

        // Without a waterfall there is nothing to load from, so null is returned before any check
        // or log.
        adModelProperties.waterfallModel ?: return null

        // An empty rewardedTypes list is rejected with a warning before construction, so a
        // controller returned from here always has at least one rewarded type.
        if (adModelProperties.rewardedTypes.isEmpty()) {
            logger.warn("RewardedTypes must have at least one item to be initialized. Returning null")
            return null
        }

        logger.verbose("Preparing  ${AdTypeModel.REWARDED.logValue} ...")

        return try {
            // The listener comes first and the rest are positional up to presenter; the two getInt
            // calls run while the arguments are evaluated, inside the try, so their failures also
            // become null.
            RewardedController(
                controllerListener,
                adModelProperties.tags,
                adModelProperties.netWorks,
                adModelProperties.rewardedTypes,
                adModelProperties.placements,
                adModelProperties.waterfallModel.attributes.getInt(KnownAttributes.RETRY_DELAY_SEC),
                adModelProperties.networkRequestCounterConfigs,
                adModelProperties.attributes.getInt(KnownAttributes.REQUEST_TIMEOUT_SEC),
                presenter = presenter
            )
        } catch (e: Exception) {
            logger.error("Trying to create a RewardedController, but got an error: ${e.message}")
            null
        }
    }

    fun fromAdModelPropertiesToNativeAdController(
        adModelProperties: NativeAdPropertiesModel,
        controllerListener: AdTypeControllerListener,
        presenter: NativeAdPresenter? = null
    ): NativeAdsController? {

        // Same early exit as the other builders when the model lacks a waterfall.
        adModelProperties.waterfallModel ?: return null

        logger.verbose("Preparing ${AdTypeModel.NATIVE.logValue}...")

        return try {

            // Reads the same five settings as the interstitial builder, from the same sources,
            // inside the try block.
            val requestTimeoutSec = adModelProperties.attributes
                .getInt(KnownAttributes.REQUEST_TIMEOUT_SEC)
            val retryDelaySec = adModelProperties.waterfallModel.attributes
                .getInt(KnownAttributes.RETRY_DELAY_SEC)
            val retryDelaySecWithAd = adModelProperties.waterfallModel.attributes
                .getInt(KnownAttributes.RETRY_DELAY_SEC_WITH_AD)
            val eventBeforePresentation = adModelProperties.attributes
                .getInt(KnownAttributes.EVENTS_BEFORE_PRESENTATION)
            val cooldownSecBetweenPresentations = adModelProperties.attributes
                .getInt(KnownAttributes.COOLDOWN_SEC_BETWEEN_PRESENTATIONS)

            // Named arguments match the interstitial controller's, with the listener listed first.
            NativeAdsController(
                controllerListener = controllerListener,
                tags = adModelProperties.tags,
                networks = adModelProperties.netWorks,
                placements = adModelProperties.placements,
                displayProbabilities = adModelProperties.displayProbabilities,
                eventsToEnable = eventBeforePresentation,
                cooldownInSec = cooldownSecBetweenPresentations,
                retryIntervalInSec = retryDelaySec,
                retryIntervalWithAdInSec = retryDelaySecWithAd,
                satisfactionPolicies = adModelProperties.satisfactionPolicies,
                networkRequestCounterConfigs = adModelProperties.networkRequestCounterConfigs,
                networkRequestTimeoutInSec = requestTimeoutSec,
                presenter = presenter,
                placementsModel = adModelProperties.placementNetwork,
                placementLoaders = adModelProperties.placementLoader,
                placementNetworkAdModels = adModelProperties.placementNetworkAdModels,
                placementMetricModels = adModelProperties.placementMetricModels
            )

        } catch (e: Exception) {
            logger.error("Trying to create a NativeAdController, but got an error: ${e.message}")
            null
        }
    }
}
