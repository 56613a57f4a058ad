/*
 * Runs standard ads for each placement without a cache, so a ready ad goes straight to the
 * presenter. createLoadPlacement drives setup for every placement. It first stores a metrics
 * buffer and interceptor lists in placementMetricModels. It then builds network ads and a
 * RegularAdLoader, wraps them in an InterceptableAdLoader and assigns the result into
 * placementLoaders. Interceptor and ad lookups fall back to the entry named "GLOBAL" when a
 * placement has no network-ad model, and the pause, resume, reset and destroy calls act on the
 * loaders held in placementLoaders.
 */
package com.lormeren.smartads.adtype.standard.controller

import com.lormeren.smartads.adloader.AdLoader
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader
import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.adtype.AdTypeControllerListener
import com.lormeren.smartads.adtype.standard.presenter.StandardPresenter
import com.lormeren.smartads.common.runOnUIThread
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.entity.NetworkModel
import com.lormeren.smartads.entity.PlacementLoaderModel
import com.lormeren.smartads.entity.PlacementMetricModel
import com.lormeren.smartads.entity.PlacementModel
import com.lormeren.smartads.entity.PlacementNetworkAdModel
import com.lormeren.smartads.entity.RequestCounterModel
import com.lormeren.smartads.helper.ControllerHelper
import com.lormeren.smartads.log.SmartAdsLogger
import com.lormeren.smartads.networkAd.NetworkAd
import com.lormeren.smartads.networkAd.NetworkAdViewerListener
import com.lormeren.smartads.networkAd.StandardNetworkAd
import com.lormeren.smartads.networkAd.interceptor.InterceptableNetworkAd
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor
import java.io.UnsupportedEncodingException

/**
 * All constructor arguments pass unchanged to StandardController, which holds the placement lists
 * this class reads and mutates.
 */
class NoCacheStandardController @Throws(UnsupportedEncodingException::class) constructor(
        tags: List<String>?,
        networks: List<String>?,
        placements: List<String>,
        controllerListener: AdTypeControllerListener,
        retryIntervalInSec: Int,
        networkRequestCounterConfigs: Map<NetworkModel, RequestCounterModel>? = null,
        networkRequestTimeoutInSec: Int? = null,
        presenter: StandardPresenter? = null,
        logger: SmartAdsLogger? = null,
        placementsModel: ArrayList<PlacementModel>? = null,
        placementLoaders: ArrayList<PlacementLoaderModel>? = null,
        placementNetworkAdModels: ArrayList<PlacementNetworkAdModel>? = null,
        placementMetricModels: ArrayList<PlacementMetricModel>? = null

        ) : StandardController(tags,
        networks,
        placements,
        controllerListener,
        retryIntervalInSec,
        networkRequestCounterConfigs,
        networkRequestTimeoutInSec,
        presenter,
        logger,
        placementsModel,
        placementLoaders,
        placementNetworkAdModels,
        placementMetricModels) {

    /**
     * The ad must be a StandardNetworkAd or an InterceptableNetworkAd wrapping one; any other type
     * makes the cast in the else branch throw ClassCastException.
     */
    override fun onAdReady(networkAd: NetworkAd) {
        if (networkAd is InterceptableNetworkAd && networkAd.networkAd is StandardNetworkAd) {
            presenter.setReadyNetworkAd(networkAd.networkAd)
        } else {
            presenter.setReadyNetworkAd(networkAd as StandardNetworkAd)
        }
    }

    /**
     * A null loader is ignored, and the fetch itself always runs inside the block posted by
     * runOnUIThread.
     */
    override fun requestLoaderToFetchPlacement(loader: AdLoader?) {
        runOnUIThread { loader?.fetch() }
    }

    override fun requestLoaderToFetch() {
        runOnUIThread{
            placementLoaders?.forEach {
                // Entries whose loader has not been created yet are skipped, but the log line is
                // still written for them.
                it.placementLoader?.fetch()
                logger.verbose("Starting loader for placement ${it.placementName}")
            }
        }
    }


    @Throws(UnsupportedEncodingException::class)
    override fun createLoadPlacement() {
        placementsModel?.forEach { placement ->
            logger.verbose("Creating loader for placement ${placement.placementName}")

            // This must run before createNetWorkAd for the same placement, because createNetWorkAd
            // reads the interceptors this call stores; a null name, tag list or network list
            // throws here.
            createMetricsBufferPlacement(placement.placementName!!)

            val adLoader = createNetWorkAd(placement.tagsPlacement!!, placement.netWorksPlacement!!, placement.placementName)

            // Matching is case-sensitive here, and every entry sharing the name receives the same
            // loader instance.
            placementLoaders?.forEach {
                if (it.placementName.equals(placement.placementName, ignoreCase = false)) {
                    it.placementLoader = adLoader
                }
            }
        }

    }

    @Throws(UnsupportedEncodingException::class)
    override fun createNetWorkAd(tags: List<String>, networks: List<String>, placementName: String?): AdLoader {

        // Resolves either this placement's interceptors or the GLOBAL ones; if neither exists the
        // !! throws NullPointerException.
        val networkAdInterceptor = getPlacementNetworkAdInterceptor(placementName!!)

        // The networkAds field is overwritten on every call, so after createLoadPlacement it holds
        // the list built for the last placement; presenter must implement NetworkAdViewerListener.
        networkAds = ControllerHelper.createNetworkAds(AdTypeModel.STANDARD, networks, tags, networkAdInterceptor!!, presenter as NetworkAdViewerListener, placementName = placementName)

        val adLoader =  RegularAdLoader(
                networkAds = networkAds!!,
                retryIntervalInSec = retryIntervalInSec,
                searchForCachedAd = false,
                adLoaderListener = LoaderListener(),
                adType = AdTypeModel.STANDARD
        )

        val adLoaderInterceptor = getPlacementadLoaderInterceptors(placementName)

        // Wrapping lets the placement's interceptors, including its metrics buffer, observe the
        // regular loader's activity.
        return InterceptableAdLoader(
                        realLoader = adLoader,
                        interceptorList = adLoaderInterceptor
                )
    }

    override fun pausePlacementsLoader(){
        placementLoaders?.forEach {
            it.placementLoader?.pause()
        }
    }

    /**
     * Resumes every loader except the named one, matched ignoring case; for placements "home" and
     * "game", resuming with "HOME" resumes only "game".
     */
    override fun resumePlacementsLoader(placement: String) {
        placementLoaders?.forEach {
            if(!it.placementName.equals(placement, ignoreCase = true)){
                it.placementLoader?.resume()
            };
        }
    }

    override fun resumePlacementsLoader() {
        placementLoaders?.forEach {
            it.placementLoader?.resume()
        }
    }

    override fun destroyPlacementsLoaders() {
        placementLoaders?.forEach {
            it.placementLoader?.destroy()
            logger.verbose("Destroy loader for placement ${it.placementName}")
        }
    }

    override fun pauseLoader(placement: String) {
        placementLoaders?.forEach {
            // Unlike resumePlacementsLoader, this match is case-sensitive, so "Home" does not
            // pause "home".
            if(it.placementName.equals(placement, ignoreCase = false)){
                it.placementLoader?.pause()
                logger.verbose("Pause loader for placement ${it.placementName}")
            }
        }
    }

    /**
     * Returns true when any network-ad model carries this name ignoring case; it never returns
     * null despite the nullable type.
     */
    override fun isNetworkPlacement(placement: String): Boolean? {
        placementNetworkAdModels?.forEach { network ->
            if(placement.equals(network.placementName, ignoreCase = true)){
                return true
            }
        }
        return false
    }

    override fun getNetWorkPlacement(placement:String):NetworkAd? {
        isGlobalTag = false
        // This check only logs; the GLOBAL fallback below runs for any placement.
        if(placement.equals("GLOBAL", ignoreCase = true)){
            logger.verbose("Checking global tag list")
        }
        // First pass: an exact name match counts only if its ad is non-null; otherwise the search
        // falls through to GLOBAL.
        placementNetworkAdModels?.forEach { networkAd ->
                if(placement.equals(networkAd.placementName, ignoreCase = true) && networkAd.networkAd != null){
                    return networkAd.networkAd
                }
        }
        // Second pass returns the GLOBAL entry's ad even when that ad is null, and only this path
        // sets globalTag to true. Example: "level" has a null ad, so this returns GLOBAL's ad and
        // leaves globalTag true.
        placementNetworkAdModels?.forEach{ networkAd ->
                if("GLOBAL".equals(networkAd.placementName, ignoreCase = true)){
                    isGlobalTag = true
                    logger.verbose("Ad Global used  $placement")
                    return networkAd.networkAd
                }
        }

        return null

    }

    override fun getLoaderPlacement(placement: String?): AdLoader?{
        placementLoaders?.forEach { adLoader ->
            if(placement.equals(adLoader.placementName, ignoreCase = false)){
                return adLoader.placementLoader
            }
        }
        return null
    }

    override fun setNetWorkAdPlacement(networkAd: NetworkAd) {
        // Every model whose name matches the ad's placement, ignoring case, receives the same ad.
        placementNetworkAdModels?.forEach { networkAdModel ->
            if(networkAdModel.placementName.equals(networkAd.placementName, ignoreCase = true)){
                networkAdModel.networkAd = networkAd
            }
        }
    }


    override fun createMetricsBufferPlacement(placement: String) {

        var countTags = 0

        // Sums tag counts over all matching placement models; two entries named "home" with 3 and
        // 2 tags give a buffer sized 5.
        placementsModel?.forEach {
            if(it.placementName.equals(placement, ignoreCase = true) && it.tagsPlacement != null){
                 countTags += it.tagsPlacement!!.size
            }
        }

        val adLoaderMetricsBuffer = AdLoaderMetricsBuffer(countTags)

        val adLoaderInterceptor = listOf(adLoaderMetricsBuffer)

        // The same buffer instance goes into both interceptor lists, so loader-level and
        // network-level events feed one buffer.
        val networkAdInterceptor = ControllerHelper.buildNetworkAdInterceptorList(AdTypeModel.STANDARD,
                networkRequestCounterConfigs,
                networkRequestTimeoutInSec,
                listOf(adLoaderMetricsBuffer))

        // If no metric model matches, the built objects are dropped and later lookups for this
        // placement return nothing.
        placementMetricModels?.forEach { metricsModel ->
            if(metricsModel.placementName.equals(placement, ignoreCase = true)){
                metricsModel.adLoaderInterceptors = adLoaderInterceptor
                metricsModel.adLoaderMetrics = adLoaderMetricsBuffer
                metricsModel.networkAdInterceptors = networkAdInterceptor
            }
	}

    }

    override fun getPlacementNetworkAdInterceptor(placement: String): List<NetworkAdInterceptor>? {

        // Placements without their own network-ad model share the GLOBAL entry's interceptors;
        // null results when no entry matches.
        if(isNetworkPlacement(placement) == true){
            placementMetricModels?.forEach {
                if(placement.equals(it.placementName, ignoreCase = true)){
                    return it.networkAdInterceptors
                }
            }
        }  else {
            placementMetricModels?.forEach {
                if("GLOBAL".equals(it.placementName, ignoreCase = true)){
                    return it.networkAdInterceptors
                }
            }
        }
      return null
    }

    override fun getPlacementadLoaderInterceptors(placement: String): List<AdLoaderInterceptor> {

        if(isNetworkPlacement(placement) == true){
            placementMetricModels?.forEach {
                if(placement.equals(it.placementName, ignoreCase = true)){
                    // A matched entry whose adLoaderInterceptors is null makes the !! throw; an
                    // unmatched placement gets an empty list instead.
                    return it.adLoaderInterceptors!!
                }
            }
        }  else {
            placementMetricModels?.forEach {
                if("GLOBAL".equals(it.placementName, ignoreCase = true)){
                    return it.adLoaderInterceptors!!
                }
            }
    }
        return listOf()
    }

    override fun getPlacementAdLoaderMetricsBuffer(placement: String): AdLoaderMetricsBuffer? {

        // Follows the same placement-or-GLOBAL selection as the two interceptor lookups above.
        if(isNetworkPlacement(placement) == true){
            placementMetricModels?.forEach {
                if(placement.equals(it.placementName, ignoreCase = true)){
                    return it.adLoaderMetrics
                }
            }
        }  else {
            placementMetricModels?.forEach {
                if("GLOBAL".equals(it.placementName, ignoreCase = true)){
                    return it.adLoaderMetrics
                }
            }
        }
        return null
    }

    override fun destroyPlacementMetrics() {
        // Calls selfDestroy on every interceptor of every placement, including those shared
        // through GLOBAL.
        placementMetricModels?.forEach { it ->
            it.networkAdInterceptors?.forEach {
                it.selfDestroy()
            }
            it.adLoaderInterceptors?.forEach {
                it.selfDestroy()
            }
        }
    }

    override fun resetLoadersPlacement() {
     placementLoaders?.forEach {
         // Each loader is reset before a fresh fetch is posted to the UI thread; entries without a
         // loader are skipped entirely.
         it.placementLoader?.reset()
         it.placementLoader?.let { it1 ->
             logger.verbose("Restarting loader for placement ${it.placementName}")
             requestLoaderToFetchPlacement(it1)
         }
     }
    }
}
