/*
 * Builds the parameters of the ad events (impression, click, revenue, rewarded, timeout) and
 * posts the impression-miss event. Keys are those the analytics broker and its trackers read
 * (ad_format, placement; revenue, sdkName, networkName, adUnitId, adFormat for revenue).
 */
package com.lormeren.smartads.helper

import com.lormeren.smartads.adloader.interceptor.impl.AdLoaderMetricsBuffer
import com.lormeren.smartads.common.sendEvent
import com.lormeren.smartads.entity.AdTypeModel
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Holds no state; each builder returns a new map. Kotlin's map plus keeps insertion order, so the
 * format and placement keys come first, and a key from the right-hand map replaces an equal key on
 * the left.
 */
object CustomEventHelper {

    /**
     * Unlike the builders, this posts the event itself as AdvertisingEvent_ImpressionMiss; the ad
     * and metric keys are added only when those arguments are given.
     */
    fun sendImpressionMissEvent(
        impressionMissReason: ImpressionMissReason,
        placement: String?,
        currentAd: NetworkAd? = null,
        metricBuffer: AdLoaderMetricsBuffer? = null
    ) {
        // The connection status is read at the moment of the call.
        val params = linkedMapOf<String, Any?>(
            "reason" to impressionMissReason.reason,
            "placement" to placement,
            "connection" to ConnectionHelper.getConnectionStatus().logValue
        )
        // putAll overwrites equal keys, so the network keys replace any earlier key of the same
        // name.
        currentAd?.let { params.putAll(buildNetworkParamMap(it)) }
        // Metrics go last, so on any shared key the buffer's value is the one sent.
        metricBuffer?.let { params.putAll(it.toParamMap()) }
        sendEvent("AdvertisingEvent_ImpressionMiss", params)
    }

    /**
     * Uses the tracker key names. adFormat falls back to the ad type's event value when the ad
     * reports an empty format, so "" becomes, say, the rewarded event value. The placement is
     * taken from the ad itself.
     */
    fun buildTrackerRevenueParamMap(adType: AdTypeModel, networkAd: NetworkAd): Map<String, Any?> =
        linkedMapOf(
            "revenue" to networkAd.revenue,
            "sdkName" to networkAd.definedNetwork.sdkName,
            "networkName" to networkAd.networkName,
            "adUnitId" to networkAd.adUnitId,
            "adFormat" to networkAd.adFormat.ifEmpty { adType.eventValue },
            "placement" to networkAd.placementName,
            "ad_format" to adType.eventValue
        )

    /**
     * The caller's placement is used here, not the ad's own placementName.
     */
    fun buildClickParamMap(adType: AdTypeModel, placement: String, networkAd: NetworkAd): Map<String, Any?> =
        linkedMapOf<String, Any?>("ad_format" to adType.eventValue, "placement" to placement) +
            buildNetworkParamMap(networkAd)

    /**
     * A null metrics buffer adds nothing; otherwise its keys come last and win any clash.
     */
    fun buildImpressionParamMap(
        adType: AdTypeModel,
        placement: String,
        networkAd: NetworkAd,
        metrics: AdLoaderMetricsBuffer?
    ): Map<String, Any?> =
        linkedMapOf<String, Any?>("ad_format" to adType.eventValue, "placement" to placement) +
            buildNetworkParamMap(networkAd) + (metrics?.toParamMap() ?: emptyMap())

    /**
     * The format is always the rewarded event value; click source, impressions and isAdReady pass
     * through as given.
     */
    fun buildRewardedParamMap(
        placement: String,
        networkAd: NetworkAd,
        clickSource: String?,
        impressions: Int,
        isAdReady: Boolean
    ): Map<String, Any?> =
        linkedMapOf<String, Any?>(
            "ad_format" to AdTypeModel.REWARDED.eventValue,
            "placement" to placement,
            "click_source" to clickSource,
            "impressions" to impressions,
            "isAdReady" to isAdReady
        ) + buildNetworkParamMap(networkAd)

    /**
     * Same keys as buildRewardedParamMap, with metrics in place of isAdReady.
     */
    fun buildRewardedImpressionParamMap(
        placement: String,
        networkAd: NetworkAd,
        clickSource: String?,
        impressions: Int,
        metrics: AdLoaderMetricsBuffer?
    ): Map<String, Any?> =
        linkedMapOf<String, Any?>(
            "ad_format" to AdTypeModel.REWARDED.eventValue,
            "placement" to placement,
            "click_source" to clickSource,
            "impressions" to impressions
        ) + buildNetworkParamMap(networkAd) + (metrics?.toParamMap() ?: emptyMap())

    /**
     * The connection status is passed in here, while sendImpressionMissEvent reads it itself; the
     * placement comes from the ad.
     */
    fun buildTimeoutParamMap(
        networkAd: NetworkAd,
        adType: AdTypeModel,
        connectionStatus: ConnectionHelper.ConnectionStatus,
        timeoutInSec: Int
    ): Map<String, Any?> =
        linkedMapOf<String, Any?>(
            "ad_format" to adType.eventValue,
            "placement" to networkAd.placementName,
            "connection" to connectionStatus.logValue,
            "timeout" to timeoutInSec
        ) + buildNetworkParamMap(networkAd)

    /**
     * The tail shared by the click, impression, rewarded, timeout and impression-miss parameters:
     * network name, tag and level as the ad reports them.
     */
    private fun buildNetworkParamMap(networkAd: NetworkAd): Map<String, Any?> =
        linkedMapOf(
            "network" to networkAd.definedNetwork.jsonName,
            "network_name" to networkAd.networkName,
            "tag" to networkAd.definedTag,
            "level" to networkAd.level
        )
}
