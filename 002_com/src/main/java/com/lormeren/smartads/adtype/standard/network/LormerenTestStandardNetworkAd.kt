/*
 * Wraps a configurable test banner as a standard network ad. The constructor reads simulation
 * settings from the config map and builds an empty container. loadAd then creates a
 * LormerenTestAdStandard with those settings and this object as its listener. Its callbacks move
 * the delivered banner into the container and report load, failure, click, close and presentation
 * outcomes to the loader and viewer listeners. isLoaded and selfDestroy act on the single instance
 * held in lormerenAd, which each loadAd call replaces.
 */
package com.lormeren.smartads.adtype.standard.network

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lormeren.gazeustestad.sdk.LormerenTestAdStandard
import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener

class LormerenTestStandardNetworkAd(
    level: Int,
    adUnitId: String,
    val config: Map<String, String>,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level, adUnitId, NetworkModel.LORMEREN_TEST, viewerListener),
    LormerenTestAdStandard.StandardLormerenTestAdListener {
    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.STANDARD.logValue, this)
    private var lormerenAd: LormerenTestAdStandard? = null

    /**
     * Each setting takes its default when the key is absent. A present but non-numeric value makes
     * toLong or toInt throw NumberFormatException during construction, and any text other than
     * "true" (case ignored) reads as false for the Boolean settings.
     */
    private val forceCache: Boolean = config["cached"]?.toBoolean() ?: false
    private val loadDelay: Long = config["loadDelay"]?.toLong() ?: 1L
    private val expirationTime: Long = config["expirationTime"]?.toLong() ?: 1800L
    private val loadSuccessProbability: Int = config["loadSuccessProbability"]?.toInt() ?: 100
    private val loadCallbackShouldBeFired: Boolean = config["loadCallbackShouldBeFired"]?.toBoolean() ?: true
    private val dismissCallbackProbability: Int = config["dismissCallbackProbability"]?.toInt() ?: 100
    private val presentationSuccessProbability: Int = config["presentationSuccessProbability"]?.toInt() ?: 100
    private val presentationCallbackShouldBeFired: Boolean = config["presentationCallbackShouldBeFired"]?.toBoolean() ?: true
    private val skipLoad: Int = config["skipLoad"]?.toInt() ?: 0

    /**
     * This container is built once in init, so getView returns the same view across repeated loads
     * and resets.
     */
    private val parentView: View

    init {
        logger.verbose("Creating LormerenStandard")
        parentView = createView()
    }

    private fun createView(): View {
        // This throws NullPointerException if AdTypeManager has no instance or no activity yet;
        // the container spans the parent's width and wraps its content's height.
        val parentView = FrameLayout(AdTypeManager.getInstance()?.activity!!)
        parentView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        return parentView
    }

    /**
     * A null ad counts as not loaded; otherwise the ad must report loaded and not expired, so one
     * past its expirationTime stops counting as ready.
     */
    override fun isLoaded(): Boolean = lormerenAd?.let { it.isLoaded() && !it.isExpired() } ?: false

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // Each call builds a new instance with this object as listener, so onAdLoaded and the
        // other callbacks arrive on this class.
        lormerenAd = LormerenTestAdStandard(
            AdTypeManager.getInstance()?.activity!!,
            definedTag,
            loadDelay,
            expirationTime,
            dismissCallbackProbability,
            loadSuccessProbability,
            loadCallbackShouldBeFired,
            presentationSuccessProbability,
            presentationCallbackShouldBeFired,
            skipLoad,
            forceCache,
            this
        )
        lormerenAd?.load() ?: adLoaderListener?.onNetworkFailedLoadAd(
            this,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Could not instantiate LormerenStandard when trying to load"
            )
        )
    }

    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        // The listener is cleared before destroy so the destroyed ad cannot call back into this
        // object.
        lormerenAd?.apply {
            setListener(null)
        }
        lormerenAd?.destroy()
    }

    override fun getView(): View = parentView

    /**
     * No size is tracked here, so the rectangle is all zeros.
     */
    override fun getSize(): RectF = RectF()

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
    }

    override val isInitialized: Boolean
        get() = true

    override fun onAdLoaded(banner: View) {
        // If the banner's parent is already parentView, the callback counts as a duplicate and
        // returns without notifying the loader again; any other parent gives the banner up first,
        // since a View can have only one parent.
        banner.parent?.let { parent ->
            val container = parent as ViewGroup
            if (container == parentView) {
                logger.warn(
                    LOG_LOADED,
                    "Banner loaded already added to the parentView. Duplicated onBannerLoaded. Returning..."
                )
                return
            }
            logger.warn(
                LOG_LOADED,
                "Banner loaded already has a parent. Removing it... [parent = " + (banner.parent) + "]"
            )
            container.removeView(banner)
        }
        (parentView as? FrameLayout)?.apply {
            addView(banner)
            // The requested network is recorded and the shared mediation info cleared before the
            // loader hears of success.
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            StandardMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this@LormerenTestStandardNetworkAd)
        } ?: adLoaderListener?.onNetworkFailedLoadAd(
            this@LormerenTestStandardNetworkAd,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Unexpected behavior of MoPubStandardNetworkAd parentView."
            )
        )
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        logger.verbose(LOG_FAIL, "Load error [code = $errorCode]")
        // The failed instance is destroyed before the failure is reported; for error code 3 the
        // loader receives type OTHER with message "Lormeren Standard Ad Error: 3".
        lormerenAd?.destroy()
        adLoaderListener?.onNetworkFailedLoadAd(
            this,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Lormeren Standard Ad Error: $errorCode"
            )
        )
    }

    override fun onAdClicked() {
        logger.verbose(LOG_CLICK)
        // warn the viewer banner has been clicked
        adViewerListener?.onNetworkAdOpened(this)
    }

    /**
     * This is only logged; the viewer hears of an open through onAdClicked instead.
     */
    override fun onAdOpened() {
        logger.verbose("onBannerOpened")
    }

    override fun onAdClosed() {
        logger.verbose("onBannerClosed")
        adViewerListener?.onNetworkAdClosed(this)
    }

    override fun onAdFailedToPresent() {
        logger.error(LOG_FAIL, "Presentation error")

        // There might be an error with banner presentation
        // We need to warn the viewer
        adViewerListener?.onNetworkAdError(
            this,
            NetworkAdPresentationError(
                NetworkAdPresentationError.NetworkAdPresentationErrorType.AD_ERROR,
                "Lormeren test ad presentation error"
            )
        )
    }
}
