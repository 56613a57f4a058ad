/*
 * Entered from running or blocked. Resume goes back to running and looks up the container again,
 * so a container lost in the meantime sends it on to blocked. Disable goes to disabled.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

internal class StandardPausedState(presenter: StandardPresenter): AbstractStandardState(presenter){

    override fun resume() {
        presenter.logger.verbose("Resuming")
        changeState(presenter.runningState, executeAfter = {
            presenter.setupContainer()
        })
    }

    override fun disable() {
        presenter.logger.verbose("Disabling")
        changeState(presenter.disabledState)
    }

    override val name = "Paused State"
}
