/*
 * Lists the calls every presenter state must handle: lifecycle requests and ad callbacks that the
 * presenter forwards to currentState, plus a name identifying the state. Implementations switch
 * states only through changeState.
 */
package com.lormeren.smartads.adtype.standard.presenter.state

import com.lormeren.smartads.adtype.standard.presenter.OnExhibitionStandard
import com.lormeren.smartads.networkAd.StandardNetworkAd

internal interface StandardState {
    val name: String
    fun onAdOpened(networkAd: StandardNetworkAd)
    fun onAdLeftApplication(networkAd: StandardNetworkAd)
    fun onAdClosed(networkAd: StandardNetworkAd)
    fun updateNetworkAd(networkAd: OnExhibitionStandard)
    fun onContainerBecameAvailable()
    fun onContainerBecameUnavailable()
    fun pause()
    fun resume()
    fun disable()
    fun enable()
    fun destroy()
}
