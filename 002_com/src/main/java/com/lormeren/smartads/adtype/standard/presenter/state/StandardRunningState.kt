/*
 * The only state that shows the ad: a newly supplied ad or a reappearing container triggers
 * tryToShowAd. Pausing, disabling or losing the container switches state, then hides both
 * container and ad view without destroying the ad. The hidden ad keeps its exhibition state, so on
 * a later return to running it is made visible again rather than presented anew.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import android.view.View
import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.StateConsciousTimer
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.networkAd.StandardNetworkAd

internal class StandardRunningState(presenter: StandardPresenter): AbstractStandardState(presenter),
        StateConsciousTimer.ConsciousTimerListener{

    override fun updateNetworkAd(networkAd: OnExhibitionStandard) {
        super.updateNetworkAd(networkAd)
        // The superclass stores the ad and destroys the old one; this state then shows it at once.
        tryToShowAd(networkAd = networkAd)
    }

    override fun pause() {
        changeState(presenter.pausedState, executeAfter = {
            stopAdPresentation("Pausing")
        })
    }

    override fun onAdOpened(networkAd: StandardNetworkAd) {}

    /**
     * Only this state passes leave-application events on to the listener.
     */
    override fun onAdLeftApplication(networkAd: StandardNetworkAd) {
        presenter.listener.onAdLeaveApplication(networkAd)
    }

    override fun onTimerFinished() {
    }

    override fun onContainerBecameAvailable() {
        runOnUIThread (this, action = {
            setContainerVisible(true)
            tryToShowAd(presenter.readyNetworkAd)
        })
    }

    override fun onContainerBecameUnavailable() {
        changeState(presenter.blockedState, executeAfter = {
            stopAdPresentation("Blocking")
        })
    }

    override fun disable() {
        changeState(presenter.disabledState, executeAfter = {
            stopAdPresentation("Disabling")
        })
    }

    override val name = "Running State"

    /**
     * For example, a freshly supplied ad in NOT_STARTED is presented and marked SHOWING. After
     * pause and resume the same ad is in SHOWING, so it is only made visible again. A null ad just
     * logs.
     */
    fun tryToShowAd(networkAd: OnExhibitionStandard?) {
        runOnUIThread (this, action = {
            if (networkAd != null) {
                when (networkAd.state) {

                    // This is the only state that should trigger a new ad presentation
                    OnExhibitionStandard.ExhibitionState.NOT_STARTED -> presentAd(networkAd)

                    // Any other state continues the current presentation
                    else -> continueAdPresentation(networkAd)
                }
            } else {
                presenter.logger.verbose("There is no ad to show yet")
            }
        })
    }

    private fun presentAd(networkAd: OnExhibitionStandard) {
        runOnUIThread (this, action = {
            networkAd.view?.apply {
                updateAndPresentAdThenExecute(this) {
                    // Marks the presenter's held ad rather than the argument. If the view is null,
                    // nothing is marked and the ad stays NOT_STARTED.
                    presenter.readyNetworkAd?.state = OnExhibitionStandard.ExhibitionState.SHOWING
                }
            }
        })
    }

    private fun continueAdPresentation(networkAd: OnExhibitionStandard) {
        runOnUIThread (this, action = {
            networkAd.view?.apply {
                updateAndPresentAdThenExecute(this) {
                    // Nothing is needed to be changed
                }
            }
        })
    }

    /**
     * Hides without destroying, so the ad can be shown again on return to running; the reason only
     * labels the log line.
     */
    private fun stopAdPresentation(reason: String) {
        runOnUIThread (this, action = {
            setContainerVisible(false)
            presenter.readyNetworkAd?.let {
                it.view?.visibility = View.GONE
            } ?: run {
                presenter.logger.verbose("$reason - No ad has been shown yet")
            }
        })
    }

    /**
     * Makes the view visible first, then runs the block with the presenter as receiver.
     */
    private fun updateAndPresentAdThenExecute(adView: View, block: StandardPresenter.() -> Unit) {
        presenter.apply {
            adView.visibility = View.VISIBLE
            this.block()
        }
    }
}
