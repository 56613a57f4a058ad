package com.lormeren.smartads.adloader

import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Loads ads from a list of network ads (a waterfall) and tells its listener about them.
 */
interface AdLoader {
    var networkAds: List<NetworkAd>
    val adType: AdTypeModel
    var adLoaderListener: AdLoaderListener?
    var loaderLogIdentifier: String

    fun fetch()
    fun pause()
    fun resume()
    fun reset()
    fun destroy()
}
