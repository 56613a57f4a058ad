/*
 * Entered when an ad-ready crazyfall loader pauses, with the regular loader paused too. Resuming
 * sets the ad-ready state first and then resumes the regular loader.
 */
package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Paused with an ad held while a better one was looked for.
 */
class CrazyfallAdLoaderPausedAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "PausedAdReady"

    override fun resume() {
        crazyLoader.currentState = crazyLoader.adReadyState
        crazyLoader.regularLoader.resume()
    }

    /**
     * Pause is called on whatever state is current after handling, so if the handler switched
     * states, that new state is paused again.
     */
    override fun onAdReceived(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        handleOnAdReceived(networkAd, loadMethod)
        crazyLoader.currentState.pause()
    }

    override fun onFailedToLoadAllTags() {
        crazyLoader.logger.verbose("No better ad found", crazyLoader.currentAd)
    }
}
