/*
 * Shows one standard ad inside the activity's ad container by handing every public call and
 * network-ad callback to the StandardState held in currentState. The four state objects are
 * created once and swap themselves into currentState. The presenter only owns the data they share:
 * the container ViewGroup and the wrapped ready ad. Events flow from the network ad, through the
 * current state, out to StandardPresenterListener. Nothing is shown until enable() leaves the
 * initial disabled state.
 */
package com.lormeren.smartads.adtype.standard.presenter

import android.view.View
import android.view.ViewGroup
import com.lormeren.appengine.AppEngine
import com.lormeren.smartads.SmartAdsPlugin
import com.lormeren.smartads.adtype.standard.presenter.state.StandardBlockedState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardDisabledState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardPausedState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardRunningState
import com.lormeren.smartads.adtype.standard.presenter.state.StandardState
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.log.DefaultLogger
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdPresentationError
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd

class StandardPresenter(val listener: StandardPresenterListener,
                                         logger: SmartAdsLogger? = null) : NetworkAdViewerListener {

    /**
     * Falls back to a DefaultLogger tagged with the class name and the STANDARD ad type when no
     * logger is passed.
     */
    val logger: SmartAdsLogger = logger
            ?: DefaultLogger(javaClass.simpleName, AdTypeModel.STANDARD.logValue)

    internal val runningState: StandardState = StandardRunningState(this)
    internal val blockedState: StandardState = StandardBlockedState(this)
    internal val pausedState: StandardState = StandardPausedState(this)
    internal val disabledState: StandardState = StandardDisabledState(this)
    /**
     * Starts disabled; only the state objects reassign it, through changeState.
     */
    internal var currentState: StandardState = disabledState

    internal var containerView: ViewGroup? = null
    /**
     * The single ad held for display; supplying a new one destroys this one first, and destroy()
     * sets it back to null.
     */
    internal var readyNetworkAd: OnExhibitionStandard? = null

    /**
     * Must stay below the property initializers, because setupContainer reads logger and
     * currentState. The state is still disabled here, so the lookup only stores the container; the
     * state callbacks it triggers do nothing.
     */
    init {
        setupContainer()
    }

    /**
     * Enables the ad presentation flow.
     */
    fun enable() {
        // Runs before the state is consulted, so the held ad's view is made visible even in states
        // that ignore enable().
        runOnUIThread (this, action = {
            readyNetworkAd?.view?.apply {
                this.visibility = View.VISIBLE
            }
        })
        currentState.enable()
    }

    /**
     * Disables the ad presentation flow.
     */
    fun disable() {
        currentState.disable()
    }

    /**
     * Pauses the ad presentation flow.
     * Calling this method will stop the current ad to display, if any
     */
    fun pause() {
        currentState.pause()
    }

    /**
     * Resumes the ad presentation flow.
     */
    fun resume() {
        currentState.resume()
    }

    /**
     * Destroys the current ad and hides the ad container.
     */
    fun destroy() {
        currentState.destroy()
    }

    /**
     * This method provides a instance of Network Ad to be displayed.
     */
    fun setReadyNetworkAd(networkStandardAd: StandardNetworkAd) {
        // Running shows the ad at once; the other states only store it, destroying any earlier ad.
        currentState.updateNetworkAd(OnExhibitionStandard(networkStandardAd))
    }

    /**
     * The cast means only StandardNetworkAd instances may report here; any other NetworkAd type
     * throws ClassCastException.
     */
    override fun onNetworkAdClosed(networkAd: NetworkAd) {
        logger.verbose("ad close", networkAd)
        currentState.onAdClosed(networkAd as StandardNetworkAd)
   }

    override fun onNetworkAdOpened(networkAd: NetworkAd) {
        logger.verbose("ad opened", networkAd)
        currentState.onAdOpened(networkAd as StandardNetworkAd)
        listener.onAdStartPresentation(networkAd)
    }

    override fun onNetworkAdClicked(networkAd: NetworkAd) {
        logger.verbose("ad left application", networkAd)
        logger.verbose("ad clicked", networkAd)
        // Only the running state forwards this as onAdLeaveApplication, so a click while running
        // reaches the listener twice: leave-application first, then click.
        currentState.onAdLeftApplication(networkAd as StandardNetworkAd)
        listener.onAdPresentationClick(networkAd)
    }

    override fun onNetworkAdError(networkAd: NetworkAd, error: NetworkAdPresentationError) {
        // Errors are only logged; the state and the held ad stay unchanged.
        logger.verbose("ad presentation error", networkAd)
    }

    override fun onAdRevenuePaid(networkAd: NetworkAd) {
        // Forwarded in every state without consulting currentState.
        listener.onAdRevenuePaid(networkAd as StandardNetworkAd)
    }

    fun setupContainer(){
        // Null when there is no activity or no view with that id; a view that is not a ViewGroup
        // counts as missing too.
        val view = AppEngine.instance().activity?.findViewById<View>(SmartAdsPlugin.AD_CONTAINER_ID)

        // The previous container is kept when no ViewGroup is found
        (view as? ViewGroup)?.let {
            containerView = it
            currentState.onContainerBecameAvailable()
        } ?: run {
            logger.verbose("Ad container not found (missing ViewGroup with id: ad_container)")
            // Running reacts by switching to blocked and hiding the ad; the other states ignore
            // it.
            currentState.onContainerBecameUnavailable()
        }
    }

    interface StandardPresenterListener {
        fun onAdPresentationClick(networkAd: StandardNetworkAd)
        fun onAdStartPresentation(networkAd: StandardNetworkAd)
        fun onAdLeaveApplication(networkAd: StandardNetworkAd)
        fun onAdRevenuePaid(networkAd: StandardNetworkAd)
    }
}
