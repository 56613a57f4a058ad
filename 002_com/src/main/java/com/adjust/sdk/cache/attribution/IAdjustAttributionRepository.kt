/*
 * Contract for storing, reading and removing a single cached attribution record.
 */
package com.adjust.sdk.cache.attribution

/**
 * Provides interface to manage Adjust Attribution Data cache
 */
interface IAdjustAttributionRepository {
    fun getAttributionData(): AdjustAttributionData
    fun saveAttributionData(attribution: AdjustAttributionData)
    fun clearAttribution()
}
