/*
 * The initial state; only enable leaves it. It switches to running, then looks up the container,
 * so running decides between showing the ad and blocking.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter

internal class StandardDisabledState(presenter: StandardPresenter): AbstractStandardState(presenter){

    override fun enable() {
        presenter.logger.verbose("Enabling")
        changeState(presenter.runningState, executeAfter = {
            presenter.setupContainer()
        })
    }

    override val name = "Disabled State"
}
