/*
 * Wraps an ad loader so that a list of interceptors sees each fetch and each result. The wrapper
 * puts itself in as the wrapped loader's listener, so results pass through the interceptors
 * before reaching the listener the loader had originally.
 */
package com.lormeren.smartads.adloader.interceptor

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.AdLoaderListener
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.networkAd.NetworkAd

class InterceptableAdLoader(
    val realLoader: AdLoader,
    private val interceptorList: List<AdLoaderInterceptor>
) : AdLoader, AdLoaderListener {

    override var adLoaderListener: AdLoaderListener? = realLoader.adLoaderListener

    init {
        realLoader.adLoaderListener = this
    }

    override var networkAds: List<NetworkAd>
        get() = realLoader.networkAds
        set(value) {
            realLoader.networkAds = value
        }
    override val adType: AdTypeModel
        get() = realLoader.adType
    override var loaderLogIdentifier: String
        get() = realLoader.loaderLogIdentifier
        set(value) {
            realLoader.loaderLogIdentifier = value
        }

    override fun fetch() {
        interceptorList.forEach { it.fetch(this) }
        realLoader.fetch()
    }

    override fun pause() = realLoader.pause()

    override fun resume() = realLoader.resume()

    override fun reset() = realLoader.reset()

    override fun destroy() = realLoader.destroy()

    override fun onAdLoaded(networkAd: NetworkAd, loadMethod: AdLoaderListener.LoadMethod) {
        interceptorList.forEach { it.onAdLoaded(networkAd, loadMethod) }
        adLoaderListener?.onAdLoaded(networkAd, loadMethod)
    }

    override fun onFailedToLoadAllTags() {
        interceptorList.forEach { it.onFailedToLoadAllTags() }
        adLoaderListener?.onFailedToLoadAllTags()
    }
}
