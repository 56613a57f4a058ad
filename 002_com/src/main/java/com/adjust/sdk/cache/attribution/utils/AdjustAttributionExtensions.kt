/*
 * Converts between the Adjust SDK's attribution object and the cached AdjustAttributionData
 * record, copying each field in both directions. Going to the cache, it also records the current
 * advertising id from the default Adjust instance and a flag worked out from the network name.
 */
package com.adjust.sdk.cache.attribution.utils

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.cache.attribution.AdjustAttributionData

internal fun adjustAttributionFromAttributionCache(cachedAttributionData: AdjustAttributionData): AdjustAttribution {
    return AdjustAttribution().apply {
        trackerToken = cachedAttributionData.tracker
        trackerName = cachedAttributionData.trackerName
        network = cachedAttributionData.networkName
        campaign = cachedAttributionData.campaignName
        adgroup = cachedAttributionData.adgroupName
        creative = cachedAttributionData.creativeName
        clickLabel = cachedAttributionData.label
        fbInstallReferrer = cachedAttributionData.fbInstallReferrer
    }
}

internal fun cachedDataFromAdjustSDKAttribution(sdkAttribution: AdjustAttribution): AdjustAttributionData {
    // The last argument is "1" when network equals "organic" ignoring case (so "Organic" also
    // gives "1"), and "0" otherwise, including when network is null.
    return AdjustAttributionData(
        sdkAttribution.trackerToken,
        sdkAttribution.trackerName,
        sdkAttribution.network,
        sdkAttribution.campaign,
        sdkAttribution.adgroup,
        sdkAttribution.creative,
        sdkAttribution.clickLabel,
        Adjust.getDefaultInstance().adId,
        sdkAttribution.fbInstallReferrer,
        if(sdkAttribution.network.equals("organic", true)) "1" else "0"
    )
}
