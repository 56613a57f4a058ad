/*
 * Holds presentation while the ad container cannot be found. It is left by pause, by disable, or
 * by the container reappearing; enable and resume are ignored.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

internal class StandardBlockedState(presenter: StandardPresenter): AbstractStandardState(presenter){

    override fun disable() {
        presenter.logger.verbose("Disabling")
        changeState(presenter.disabledState)
    }

    override fun onContainerBecameAvailable() {
        presenter.logger.verbose("Unblocking presentation")
        // The cast holds because runningState is always built as StandardRunningState. The ad is
        // shown in executeAfter, so running is already current when it appears.
        changeState(presenter.runningState,
                executeAfter = {
                    setContainerVisible(true)
                    (presenter.runningState as StandardRunningState)
                            .tryToShowAd(presenter.readyNetworkAd)
                })
    }

    override fun pause() {
        presenter.logger.verbose("Pausing presentation")
        changeState(presenter.pausedState)
    }

    override val name = "Blocked State"
}
