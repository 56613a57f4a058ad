package com.lormeren.smartads.adloader.impl.crazyfallAdLoader.state

import com.lormeren.smartads.adloader.impl.crazyfallAdLoader.CrazyfallAdLoader

/**
 * The held ad meets a satisfaction policy: nothing more is loaded until a reset.
 */
class CrazyfallAdLoaderBestAdReadyState(crazyLoader: CrazyfallAdLoader) : AbstractCrazyfallAdLoaderState(crazyLoader) {
    override val name: String = "BestAdReady"
}
