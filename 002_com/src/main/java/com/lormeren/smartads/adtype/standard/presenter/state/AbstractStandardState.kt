/*
 * Supplies the behavior every state shares. Events a state does not override are ignored.
 * Replacing or destroying the held ad, showing or hiding the container, and switching states are
 * implemented once here. All of these act on the presenter's fields inside runOnUIThread actions.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import android.view.View
import android.view.ViewGroup
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.StandardNetworkAd

internal abstract class AbstractStandardState(val presenter: StandardPresenter): StandardState{

    override fun onAdOpened(networkAd: StandardNetworkAd) {}

    override fun onAdLeftApplication(networkAd: StandardNetworkAd) {}

    override fun onAdClosed(networkAd: StandardNetworkAd) {}

    /**
     * The previous ad is torn down before the new one is stored, so at most one ad is held.
     */
    override fun updateNetworkAd(networkAd: OnExhibitionStandard) {
        runOnUIThread (this, action = {
            presenter.readyNetworkAd?.let {
                destroyBanner(it)
            }
            presenter.readyNetworkAd = networkAd
        })
    }

    override fun onContainerBecameAvailable() {}

    override fun onContainerBecameUnavailable() {}

    override fun resume() {}

    override fun pause() {}

    override fun disable() {}

    override fun enable() {}

    /**
     * No state overrides this, so in every state it clears the ad and hides the container but
     * leaves currentState unchanged.
     */
    override fun destroy() {
        runOnUIThread (this, action = {
            presenter.logger.debug("Destroying presenter")
            presenter.readyNetworkAd?.let {
                destroyBanner(it)
            }

            presenter.containerView?.visibility = View.GONE
            presenter.readyNetworkAd = null
        })
    }

    fun setContainerVisible(visible: Boolean){
        runOnUIThread (this, action = {
            if(visible) {
                presenter.containerView?.visibility = View.VISIBLE
            }
            else {
                presenter.containerView?.visibility = View.GONE
            }
        })
    }

    /**
     * executeBefore runs while the old state is still current, and executeAfter runs once the new
     * one is. Callbacks made from executeAfter, such as those from setupContainer, therefore reach
     * the new state.
     */
    fun changeState(to: StandardState, executeBefore: (() -> Unit)? = null,
                                      executeAfter: (() -> Unit)? = null){
        runOnUIThread (this, action = {
            executeBefore?.let {
                executeBefore.invoke()
            }

            presenter.currentState = to

            executeAfter?.let {
                executeAfter.invoke()
            }
        })
    }

    /**
     * Hides the view and detaches it from its parent before asking the ad to destroy itself.
     */
    private fun destroyBanner(networkAd: OnExhibitionStandard){
        runOnUIThread (this, action = {
            networkAd.view?.visibility = View.GONE
            (networkAd.view?.parent as? ViewGroup)?.removeView(networkAd.view)
            networkAd.selfDestroy()
            presenter.logger.verbose("Ad destroyed...")
        })
    }
}
