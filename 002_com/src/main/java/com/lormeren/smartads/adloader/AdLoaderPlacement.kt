/*
 * Declares how ad loaders are managed per placement: creating loaders and network ads, looking up
 * loaders, network ads, interceptors and metrics buffers by placement string, and driving fetch,
 * pause, resume, reset and destroy across all placements or for a single one.
 */
package com.lormeren.smartads.adloader

import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.io.UnsupportedEncodingException

interface AdLoaderPlacement {
    /**
     * Creation may throw UnsupportedEncodingException, so callers must handle it; createNetWorkAd
     * declares the same exception.
     */
    @Throws(UnsupportedEncodingException::class)
    fun createLoadPlacement()
    fun createMetricsBufferPlacement(placement: String)
    /**
     * The result is nullable, so callers have three outcomes to handle rather than just true or
     * false.
     */
    fun isNetworkPlacement(placement: String): Boolean?
    fun getNetWorkPlacement(placement: String): NetworkAd?
    fun getLoaderPlacement(placement: String?): AdLoader?
    fun getPlacementadLoaderInterceptors(placement: String): List<AdLoaderInterceptor>
    fun getPlacementNetworkAdInterceptor(placement: String): List<NetworkAdInterceptor>?
    fun getPlacementAdLoaderMetricsBuffer(placement: String): AdLoaderMetricsBuffer?
    fun resetLoadersPlacement()
    fun destroyPlacementsLoaders()
    fun pausePlacementsLoader()
    fun resumePlacementsLoader()
    fun pauseLoader(placement: String)
    fun resumePlacementsLoader(placement: String)
    fun requestLoaderToFetch()
    fun destroyPlacementMetrics()
    @Throws(UnsupportedEncodingException::class)
    fun createNetWorkAd(tags: List<String>, networks: List<String>, placementName: String? = ""): AdLoader
    fun setNetWorkAdPlacement(networkAd: NetworkAd)
    fun requestLoaderToFetchPlacement(loader: AdLoader?)
}
