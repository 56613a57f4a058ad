package com.adjust.sdk.cache.attribution

/**
 * Helper class that holds Adjust resolved attribution data
 * It's is used as Adjust Cache helper
 */
data class AdjustAttributionData(
    val tracker: String? = null,
    val trackerName: String? = null,
    val networkName: String? = null,
    val campaignName: String? = null,
    val adgroupName: String? = null,
    val creativeName: String? = null,
    val label: String? = null,
    val adjustId: String? = null,
    val fbInstallReferrer: String? = null,
    val isOrganic: String? = null
)
