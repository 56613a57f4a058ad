/*
 * Routes Unity Ads SDK callbacks to one listener per placement id, kept in a shared map inside a
 * singleton. init writes the GDPR consent metadata and starts the SDK with this object as its
 * listener. Later init calls are ignored while initialization is pending or done. The cached init
 * state is refreshed from UnityAds.isInitialized whenever a load request or availability check
 * runs. Callers register a listener with addListener before calling requestAdForPlacement, which
 * answers at once with loaded or failed. The SDK's start, finish, click and error callbacks are
 * then forwarded to that placement's listener, if one is registered.
 */
package com.lormeren.smartads.networkAd.manager.unityAd

import android.app.Activity
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.unity3d.ads.UnityAds
import com.unity3d.ads.mediation.IUnityAdsExtendedListener
import com.unity3d.ads.metadata.MetaData
import java.util.HashMap

object UnityAdsRouter : IUnityAdsExtendedListener {

    private val logger = DefaultLogger(UnityAdsRouter::class.java.simpleName, AdTypeModel.INTERSTITIAL.logValue)

    /**
     * Keyed by placement id, so adding a second listener for the same placement replaces the
     * first.
     */
    private val listeners: MutableMap<String, UnityAdsRouterListener> = HashMap()
    /**
     * Only init (to INITIALIZING) and updateInitState (to INITIALIZED) change this, and nothing
     * here moves it back, so the SDK initialize call is made at most once per process.
     */
    private var initState = SdkState.NOTINITIALIZED

    fun init(activity: Activity, gameId: String, needsGDPRConsent: Boolean, hasGDPRConsent: Boolean) {
        when {
            initState == SdkState.INITIALIZING || initState == SdkState.INITIALIZED -> {
                logger.verbose("init - Cannot init UnityAds SDK. Current statatus: $initState")
            }
            else -> {
                logger.verbose("init - Initializing UnityAds [gameId = $gameId]...")

                val metaData = MetaData(activity)
                // Consent is true unless it is needed and not given. For example, needs=true and
                // has=false gives false, while needs=false gives true whatever has is.
                metaData.set("gdpr.consent", !needsGDPRConsent || hasGDPRConsent)
                metaData.commit()

                UnityAds.initialize(activity, gameId, this)

                initState = SdkState.INITIALIZING
            }
        }
    }

    fun isInitialized() = UnityAds.isInitialized()

    fun addListener(placementId: String, listener: UnityAdsRouterListener) {
        listeners[placementId] = listener
    }

    fun removeListener(placementId: String) {
        listeners.remove(placementId)
    }

    fun requestAdForPlacement(placementId: String) {
        logger.verbose("requestAdForPlacement - [placement = $placementId]")
        // Syncs the cached state first, since no SDK callback handled here marks initialization as
        // complete.
        updateInitState()

        // Nothing is fetched here; the answer comes from the SDK's current readiness. With no
        // registered listener the check fails, and the failure then reaches no one.
        if (isAdAvailable(placementId)) {
            listeners[placementId]?.onAdLoaded()
        } else {
            val unityPlacementState = UnityAds.getPlacementState(placementId)
            // The name of the SDK's placement state becomes the failure message.
            listeners[placementId]?.onAdFailedToLoad(UnityRouterError.LOAD_ERROR, unityPlacementState.name)
        }
    }

    fun presentAdForPlacement(activity: Activity, placementId: String) {
        UnityAds.show(activity, placementId)
    }

    /**
     * True only when the SDK is initialized, it reports the placement ready, and a listener is
     * registered for that placement.
     */
    fun isAdAvailable(placementId: String): Boolean {
        updateInitState()

        return when (initState) {
            SdkState.NOTINITIALIZED, SdkState.INITIALIZING -> {
                false
            }
            SdkState.INITIALIZED -> {
                UnityAds.isReady(placementId) && listeners[placementId] != null
            }
        }
    }

    private fun updateInitState(){
        if (UnityAds.isInitialized()) {
            initState = SdkState.INITIALIZED
        }
    }

    /**
     * Readiness is only logged; listeners learn of it only through requestAdForPlacement or
     * isAdAvailable.
     */
    override fun onUnityAdsReady(placementId: String) {
        logger.verbose("onUnityAdsReady - [placementId = $placementId]")
    }

    override fun onUnityAdsStart(placementId: String) {
        logger.verbose("onUnityAdsStart - [placementId = $placementId]")
        listeners[placementId]?.onAdOpened()
    }

    override fun onUnityAdsFinish(placementId: String, finishState: UnityAds.FinishState) {
        logger.verbose("onUnityAdsFinish - [placementId = $placementId] [finishState = $finishState]")
        // COMPLETED is reported as onAdClosed. SKIPPED goes to onAdSkipped, whose default does
        // nothing, so a listener that doesn't override it gets no notice when a skipped ad ends.
        when (finishState) {
            UnityAds.FinishState.ERROR -> {
                listeners[placementId]?.onAdFailedToPresent(UnityRouterError.PRESENTATION_ERROR, finishState.name)
            }
            UnityAds.FinishState.COMPLETED -> {
                listeners[placementId]?.onAdClosed()
            }
            UnityAds.FinishState.SKIPPED -> {
                listeners[placementId]?.onAdSkipped()
            }
        }
    }

    override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError, placementId: String) {
        // Errors for placements with no listener are dropped without being logged.
        listeners[placementId]?.let {
            logger.verbose("onUnityAdsError - [placementId = $placementId] [unityAdsError = $unityAdsError]")

            // Only presentation errors are forwarded; initialization and other errors are only
            // logged.
            when (val error = UnityRouterError.fromUnityAdsError(unityAdsError)) {
                UnityRouterError.PRESENTATION_ERROR -> {
                    it.onAdFailedToPresent(error, unityAdsError.name)
                }
                else -> {
                    logger.verbose("onUnityAdsLoadError")
                }
            }
        }
    }

    override fun onUnityAdsClick(placementId: String) {
        logger.verbose("onUnityAdsClick - [placementId = $placementId]")
        // A click is reported to the listener as leaving the application.
        listeners[placementId]?.onAdLeftApplication()
    }

    override fun onUnityAdsPlacementStateChanged(placementId: String, oldState: UnityAds.PlacementState, newState: UnityAds.PlacementState) {
    }

    enum class UnityRouterError {
        INITIALIZATION_ERROR,
        PRESENTATION_ERROR,
        LOAD_ERROR,
        NO_FILL,
        OTHER;

        companion object {
            /**
             * Maps each SDK error to a router category. LOAD_ERROR comes only from
             * requestAdForPlacement, never from this mapping.
             */
            fun fromUnityAdsError(error: UnityAds.UnityAdsError): UnityRouterError {
                return when (error) {
                    UnityAds.UnityAdsError.NOT_INITIALIZED,
                    UnityAds.UnityAdsError.INITIALIZE_FAILED,
                    UnityAds.UnityAdsError.INIT_SANITY_CHECK_FAIL -> {
                        INITIALIZATION_ERROR
                    }
                    UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR,
                    UnityAds.UnityAdsError.SHOW_ERROR -> {
                        PRESENTATION_ERROR
                    }
                    UnityAds.UnityAdsError.INVALID_ARGUMENT,
                    UnityAds.UnityAdsError.AD_BLOCKER_DETECTED,
                    UnityAds.UnityAdsError.FILE_IO_ERROR,
                    UnityAds.UnityAdsError.DEVICE_ID_ERROR,
                    UnityAds.UnityAdsError.INTERNAL_ERROR -> {
                        OTHER
                    }
                }
            }
        }
    }

    private enum class SdkState {
        NOTINITIALIZED,
        INITIALIZING,
        INITIALIZED
    }
}
