/*
 * Routes IronSource demand-only interstitial and rewarded video callbacks to per-instance
 * listeners, because it registers itself as the single demand-only listener of each kind. Callers
 * initialise the SDK through initAsInterstitial or initAsRewarded, register a listener for an
 * instance id, request a load, check readiness, then show. Every SDK callback looks up the
 * listener by instance id and forwards the event. The two listener maps are the only shared state
 * and are not synchronized. Events for ids without a listener are dropped.
 */
package com.lormeren.smartads.networkAd.manager.ironSource

import android.app.Activity
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouterListener.InterstitialListener
import com.lormeren.smartads.networkAd.manager.ironSource.IronSourceRouterListener.RewardedListener
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

internal object IronSourceRouter : ISDemandOnlyInterstitialListener, ISDemandOnlyRewardedVideoListener {

    private val logger = DefaultLogger(IronSourceRouter::class.java.simpleName, AdTypeModel.INTERSTITIAL.logValue)

    /**
     * Keyed by instance id; adding a listener for an existing id replaces the previous one.
     */
    private val listenersInterstitial = mutableMapOf<String, InterstitialListener?>()
    private val listenersRewarded = mutableMapOf<String, RewardedListener?>()

    /**
     * Set true before the SDK init call, so it records that init was attempted, not that it
     * succeeded.
     */
    var initialized = false

    /**
     * Runs on first access to the object, so the router is registered with the SDK before any init
     * or load call made through it.
     */
    init {
        IronSource.setISDemandOnlyInterstitialListener(this)
        IronSource.setISDemandOnlyRewardedVideoListener(this)
    }

    private fun init(
        activity: Activity,
        appKey: String,
        adUnit: IronSource.AD_UNIT,
        mediationType: String?,
        needsGDPRConsent: Boolean,
        hasGDPRConsent: Boolean,
    ) {
        logger.verbose("ISRouter | initISRouter")
        initialized = true

        // Consent is passed to the SDK only when it is required; otherwise the SDK's consent
        // setting is left untouched.
        if (needsGDPRConsent) IronSource.setConsent(hasGDPRConsent)
        // Both public init functions pass null here, so through them no mediation type is set.
        mediationType?.let { IronSource.setMediationType(it) }
        // Runs on every call for the given ad unit; the initialized flag is not consulted first.
        IronSource.initISDemandOnly(activity, appKey, adUnit)
    }

    fun initAsInterstitial(
        activity: Activity,
        appKey: String,
        needsGDPRConsent: Boolean,
        hasGDPRConsent: Boolean,
    ) {
        logger.verbose("ISRouter | as interstitial")
        init(activity, appKey, IronSource.AD_UNIT.INTERSTITIAL, null, needsGDPRConsent, hasGDPRConsent)
    }

    fun addInterstitialListener(instanceId: String, listener: InterstitialListener) {
        listenersInterstitial[instanceId] = listener
    }

    /**
     * Only asks the SDK to load; the result arrives later through onInterstitialAdReady or
     * onInterstitialAdLoadFailed for the same instance id.
     */
    fun requestInterstitial(instanceId: String) {
        logger.verbose("ISRouter | requestInterstitial - [instanceId = $instanceId]")
        IronSource.loadISDemandOnlyInterstitial(instanceId)
    }

    fun isInterstitialReady(instanceId: String): Boolean {
        // True only with a non-null listener registered for the id and an ad the SDK reports
        // ready; an unregistered id short-circuits before the SDK is asked.
        return listenersInterstitial.containsKey(instanceId) &&
            listenersInterstitial[instanceId] != null &&
            IronSource.isISDemandOnlyInterstitialReady(instanceId)
    }

    fun showInterstitial(instanceId: String) {
        logger.verbose("ISRouter | show - [instanceId = $instanceId]")
        // Checks only that a listener entry exists, not readiness; without one nothing is shown
        // and an error is logged.
        if (listenersInterstitial.containsKey(instanceId)) {
            logger.verbose("ISRouter | showing interstitial")
            IronSource.showISDemandOnlyInterstitial(instanceId)
        } else {
            logger.error("ISRouter | No listener found for instance $instanceId")
        }
    }

    /**
     * With no listener for the id, the event is ignored.
     */
    override fun onInterstitialAdReady(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdReady(0) - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.verbose("ISRouter | onInterstitialAdLoadFailed - [instanceId = $instanceId]")
        // Every SDK load error is mapped to the OTHER error type, keeping only the SDK message.
        listenersInterstitial[instanceId]?.onAdFailedToLoad(
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                ironSourceError.errorMessage,
            ),
        )
    }

    override fun onInterstitialAdOpened(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdOpened - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]?.onAdOpened()
    }

    override fun onInterstitialAdClosed(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdClosed - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]?.onAdClosed()
    }

    override fun onInterstitialAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.error("ISRouter | onInterstitialAdShowFailed - [instanceId = $instanceId] [error: $ironSourceError]")
        listenersInterstitial[instanceId]?.onAdShowFailed(
            ironSourceError.errorMessage,
        )
    }

    /**
     * An SDK click is forwarded as onAdLeftApplication.
     */
    override fun onInterstitialAdClicked(instanceId: String) {
        logger.verbose("ISRouter | onInterstitialAdShowSucceeded - [instanceId = $instanceId]")
        listenersInterstitial[instanceId]?.onAdLeftApplication()
    }

    fun initAsRewarded(
        activity: Activity,
        appKey: String,
        needsGDPRConsent: Boolean,
        hasGDPRConsent: Boolean,
    ) {
        logger.verbose("ISRouter | as rewarded")
        init(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, null, needsGDPRConsent, hasGDPRConsent)
    }

    /**
     * Same replace-on-duplicate rule as interstitial listeners, but in a separate map, so one id
     * can hold both kinds.
     */
    fun addRewardedListener(instanceId: String, listener: RewardedListener) {
        listenersRewarded[instanceId] = listener
    }

    fun requestRewarded(instanceId: String) {
        logger.verbose("ISRouter | requestRewarded - [instanceId = $instanceId]")
        IronSource.loadISDemandOnlyRewardedVideo(instanceId)
    }

    /**
     * Same three-part check as isInterstitialReady, using the SDK's rewarded availability query.
     */
    fun isRewardedReady(instanceId: String): Boolean {
        return listenersRewarded.containsKey(instanceId) &&
            listenersRewarded[instanceId] != null &&
            IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)
    }

    fun showRewarded(instanceId: String) {
        logger.verbose("ISRouter | show - [instanceId = $instanceId]")
        if (listenersRewarded.containsKey(instanceId)) {
            logger.verbose("ISRouter | showing rewarded")
            IronSource.showISDemandOnlyRewardedVideo(instanceId)
        } else {
            logger.error("ISRouter | No listener found for instance $instanceId")
        }
    }

    override fun onRewardedVideoAdOpened(instanceId: String) {
        logger.verbose("ISRouter | onRewardedVideoAdOpened - [instanceId = $instanceId]")
        listenersRewarded[instanceId]?.onAdOpened()
    }

    override fun onRewardedVideoAdClosed(instanceId: String) {
        logger.verbose("ISRouter | onRewardedVideoAdClosed - [instanceId = $instanceId]")
        listenersRewarded[instanceId]?.onAdClosed()
    }

    override fun onRewardedVideoAdShowFailed(instanceId: String, ironSourceError: IronSourceError) {
        logger.verbose(
            "ISRouter | onRewardedVideoAdShowFailed - [instanceId = $instanceId] [ironSourceError = ${ironSourceError.errorMessage}]",
        )
        listenersRewarded[instanceId]?.onAdShowFailed(
            ironSourceError.errorMessage,
        )
    }

    /**
     * The SDK may pass a null id here; a null key matches no listener, so the reward is dropped.
     */
    override fun onRewardedVideoAdRewarded(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdRewarded - [instanceId = $instanceId]")
        listenersRewarded[instanceId]?.onAdRewarded()
    }

    override fun onRewardedVideoAdClicked(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdClicked - [instanceId = $instanceId]")
        listenersRewarded[instanceId]?.onAdLeftApplication()
    }

    override fun onRewardedVideoAdLoadSuccess(instanceId: String?) {
        logger.verbose("ISRouter | onRewardedVideoAdLoadSuccess - [instanceId = $instanceId]")
        listenersRewarded[instanceId]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(instanceId: String?, ironSourceError: IronSourceError?) {
        // A null SDK error still reaches the listener, with the fixed message NO MESSAGE and type
        // OTHER.
        val errorMessage = ironSourceError?.errorMessage ?: "NO MESSAGE"
        logger.verbose("ISRouter | onRewardedVideoAdLoadFailed - [instanceId = $instanceId] [ironSourceError = $errorMessage]")
        listenersRewarded[instanceId]?.onAdFailedToLoad(
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                errorMessage,
            ),
        )
    }
}
