/*
 * Decides when an incoming attribution record replaces the cached one, and hands back the cached
 * record only when it is usable. A record counts as usable only if both adjustId and networkName
 * are non-empty; a save happens when the new record is usable and either no usable record is
 * cached or one of those two fields differs.
 */
package com.adjust.sdk.cache.attribution

class AttributionCacheManager(private val attributionRepository: IAdjustAttributionRepository) {

    fun updateCacheIfNeeded(newAttributionData: AdjustAttributionData) {
        if (isCachedAttributionDataValid(newAttributionData)) {
            if (cacheShouldBeUpdated(newAttributionData)) {
                attributionRepository.saveAttributionData(newAttributionData)
            }
        }
    }

    fun getCachedAttributionData(): AdjustAttributionData? {
        val attributionData = attributionRepository.getAttributionData()
        return if (isCachedAttributionDataValid(attributionData)) attributionData else null
    }

    fun clearAttributionCache() {
        attributionRepository.clearAttribution()
    }

    private fun isCachedAttributionDataValid(attributionData: AdjustAttributionData): Boolean {
        with (attributionData) { val (adjustId, networkName) = adjustId to networkName
            return !adjustId.isNullOrEmpty() && !networkName.isNullOrEmpty()
        }
    }

    private fun cacheShouldBeUpdated(newAttributionData: AdjustAttributionData): Boolean {
        val cachedAttributionData = getCachedAttributionData() ?: return true
        // Other fields are not compared: with cached adjustId a and network X, a new record with a
        // and X but another campaign gives false, so nothing is saved.
        return with (newAttributionData) { val (adjustId, networkName) = adjustId to networkName
            adjustId != cachedAttributionData.adjustId || networkName != cachedAttributionData.networkName
        }
    }

}
