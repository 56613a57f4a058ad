/*
 * Adapts a MoPub banner to the standard network ad contract. A FrameLayout container is created at
 * construction, and loadAd builds a fresh MoPubView bound to definedTag with this object as its
 * BannerAdListener. The banner callbacks attach the loaded view to the container and report
 * outcomes to the loader and viewer listeners. isLoaded reports the isAdReady flag, which
 * onBannerLoaded sets and onBannerFailed and selfDestroy clear.
 */
package com.lormeren.smartads.adtype.standard.network

import android.app.Activity
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lormeren.smartads.adtype.AdTypeManager
import com.lormeren.smartads.adtype.standard.StandardMediationInfo
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.helper.MediationHelper
import com.lormeren.smartads.log.NetworkAdLogger
import com.lormeren.smartads.networkAd.NetworkAdRequestError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubView

class MoPubStandardNetworkAd(
    level: Int,
    adUnitId: String,
    viewerListener: NetworkAdViewerListener
) : AbstractStandardNetworkAd(level, adUnitId, NetworkModel.MOPUB, viewerListener), MoPubView.BannerAdListener {
    private val logger = NetworkAdLogger(this::class.java.simpleName, AdTypeModel.STANDARD.logValue, this)
    private val parentView: View
    private var moPubView: MoPubView? = null
    /**
     * This is a plain flag rather than a query on the MoPub view; it stays true until a failure or
     * selfDestroy clears it.
     */
    private var isAdReady = false

    init {
        logger.verbose("Creating MoPubStandard")
        parentView = createFrameView(AdTypeManager.getInstance()?.activity!!)
    }

    override fun getView(): View = parentView

    /**
     * With no view created yet this returns an all-zero rectangle; otherwise the values come from
     * the view's current layout position and dimensions.
     */
    override fun getSize(): RectF = moPubView?.let {
        RectF(it.left.toFloat(), it.top.toFloat(), it.width.toFloat(), it.height.toFloat())
    } ?: RectF()

    override fun isLoaded() = isAdReady

    override fun loadAd() {
        logger.verbose(LOG_LOAD)
        // Every load builds a new MoPubView with its ad unit set to definedTag, and the listener
        // is attached before loadAd so no callback is missed.
        moPubView = createAdView(AdTypeManager.getInstance()?.activity!!, this.definedTag, this)
        moPubView?.loadAd()
            ?: adLoaderListener?.onNetworkFailedLoadAd(
                this,
                NetworkAdRequestError(
                    NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                    "Could not instantiate MoPubStandard when trying to load"
                )
            )
    }

    override fun reset() {
        logger.verbose("reset")
        selfDestroy()
    }

    /**
     * The view is hidden and its listener detached before destroy so no late callback reaches this
     * object. It is then removed from the container so the next load starts with an empty one.
     */
    override fun selfDestroy() {
        logger.verbose("selfDestroy")
        moPubView?.apply { visibility = View.GONE }
        moPubView?.apply { setBannerAdListener(null) }
        isAdReady = false
        moPubView?.destroy()
        (parentView as? ViewGroup)?.apply { removeView(moPubView) }
    }

    override fun onBannerLoaded(banner: MoPubView) {
        logger.verbose(
            LOG_LOADED,
            "moPubView:" + moPubView?.hashCode() + "; banner" + banner.hashCode()
        )
        // The flag is set before the duplicate check, so a repeated callback still leaves the ad
        // marked ready.
        isAdReady = true
        // A banner already inside parentView ends the callback without a second success report.
        // One held by another ViewGroup is removed from it first, because adding a view that still
        // has a parent throws IllegalStateException.
        banner.parent?.let { parent ->
            val container = parent as ViewGroup
            if (container == parentView) {
                logger.warn(
                    LOG_LOADED,
                    "Banner loaded already added to the view. Duplicated onBannerLoaded. Returning..."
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
            requestedNetwork = MediationHelper.getStandardRequestedNetwork(definedNetwork)
            // Both the requested network and tag are recorded, and the shared mediation info
            // cleared, before the loader is told of success.
            requestedTag = MediationHelper.getStandardRequestedTag(definedTag)
            StandardMediationInfo.reset()
            adLoaderListener?.onNetworkFinishLoadAd(this@MoPubStandardNetworkAd)
        } ?: adLoaderListener?.onNetworkFailedLoadAd(
            this@MoPubStandardNetworkAd,
            NetworkAdRequestError(
                NetworkAdRequestError.NetworkAdRequestErrorType.OTHER,
                "Unexpected behavior of MoPubStandardNetworkAd view."
            )
        )
    }

    override fun onBannerFailed(banner: MoPubView, errorCode: MoPubErrorCode) {
        logger.verbose(
            LOG_FAIL, "[error message = " + errorCode + "]  - moPubView:" + moPubView?.hashCode() +
                    "; banner" + banner.hashCode()
        )
        // This destroys the held moPubView, not the banner argument, then reports the error mapped
        // by toAdRequestError.
        moPubView?.destroy()
        isAdReady = false
        adLoaderListener?.onNetworkFailedLoadAd(this, errorCode.toAdRequestError())
    }

    override fun onBannerClicked(banner: MoPubView) {
        logger.verbose(LOG_CLICK)
        // A click is reported to the viewer as the ad being opened; expand and collapse below are
        // only logged.
        adViewerListener?.onNetworkAdOpened(this)
    }

    override fun onBannerExpanded(banner: MoPubView) {
        logger.verbose(LOG_EXPANDED)
    }

    override fun onBannerCollapsed(banner: MoPubView) {
        logger.verbose(LOG_COLLAPSED)
    }

    //--- Private methods

    private fun createFrameView(activity: Activity): View {
        // Width follows the parent and height wraps the banner; the FrameLayout is returned from
        // inside apply.
        FrameLayout(activity).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            return this
        }
    }

    private fun createAdView(activity: Activity, tag: String, listener: MoPubView.BannerAdListener) =
        MoPubView(activity).apply {
            adUnitId = tag
            setBannerAdListener(listener)
        }

    /**
     * Only NO_FILL keeps its own type, with message "No Fill"; every other code becomes OTHER with
     * the code's toString text as its message.
     */
    private fun MoPubErrorCode.toAdRequestError(): NetworkAdRequestError = when (this) {
        MoPubErrorCode.NO_FILL -> NetworkAdRequestError(
            NetworkAdRequestError.NetworkAdRequestErrorType.NO_FILL,
            "No Fill"
        )
        else -> NetworkAdRequestError(
            NetworkAdRequestError.NetworkAdRequestErrorType.OTHER, this.toString()
        )
    }

    override val isInitialized: Boolean
        get() = true
}
