package com.lormeren.smartads.entity

import com.lormeren.smartads.adloader.interceptor.AdLoaderInterceptor
import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.networkAd.interceptor.NetworkAdInterceptor

/**
 * The interceptors and the metrics buffer of one placement.
 */
class PlacementMetricModel(
    val placementName: String,
    var adLoaderInterceptors: List<AdLoaderInterceptor>?,
    var networkAdInterceptors: List<NetworkAdInterceptor>?,
    var adLoaderMetrics: AdLoaderMetricsBuffer?
)
