/*
 * Persists one attribution record as ten separate string entries in the given SharedPreferences
 * and reads it back, implementing IAdjustAttributionRepository. Reads, writes and clears all go
 * through the same private key constants, so each field maps to exactly one preference entry.
 * Reads and writes dump the stored state to the debug log first, and writes dump it again
 * afterwards, so the log shows the state before and after.
 */
package com.adjust.sdk.cache.attribution

import android.content.SharedPreferences
import androidx.core.content.edit
import com.lormeren.appengine.log.Logger

class AdjustAttributionCacheRepository(
    private val sharedPreferences: SharedPreferences
) : IAdjustAttributionRepository {

    private val logger = Logger.getLogger("AttributionCache", javaClass.name)

    /**
     * Builds the record field by field; a key that was never written or was removed yields null,
     * so an empty cache returns an object with all ten fields null rather than null itself.
     */
    override fun getAttributionData(): AdjustAttributionData {
        logAttributionCacheState()
        return AdjustAttributionData(
            tracker = sharedPreferences.getString(KEY_TRACKER, null),
            trackerName = sharedPreferences.getString(KEY_TRACKER_NAME, null),
            networkName = sharedPreferences.getString(KEY_NETWORK_NAME, null),
            campaignName = sharedPreferences.getString(KEY_CAMPAIGN_NAME, null),
            adgroupName = sharedPreferences.getString(KEY_ADGROUP_NAME, null),
            creativeName = sharedPreferences.getString(KEY_CREATIVE_NAME, null),
            label = sharedPreferences.getString(KEY_LABEL, null),
            adjustId = sharedPreferences.getString(KEY_ADJUST_ID, null),
            fbInstallReferrer = sharedPreferences.getString(KEY_FB_INSTALL_REFERRER, null),
            isOrganic = sharedPreferences.getString(KEY_IS_ORGANIC, null)
        )
    }

    /**
     * A null field in attribution removes its key, since SharedPreferences treats putString with
     * null as remove, so a save always replaces the whole record instead of merging with it.
     */
    override fun saveAttributionData(attribution: AdjustAttributionData) {
        logAttributionCacheState()
        logger.verbose("EDITING ATTRIBUTION CACHE")
        // The core-ktx edit block gathers all ten changes in one editor and calls apply() by
        // default, so the in-memory values change at once while the disk write happens in the
        // background.
        sharedPreferences.edit {
            putString(KEY_TRACKER, attribution.tracker)
            putString(KEY_TRACKER_NAME, attribution.trackerName)
            putString(KEY_NETWORK_NAME, attribution.networkName)
            putString(KEY_CAMPAIGN_NAME, attribution.campaignName)
            putString(KEY_ADGROUP_NAME, attribution.adgroupName)
            putString(KEY_CREATIVE_NAME, attribution.creativeName)
            putString(KEY_LABEL, attribution.label)
            putString(KEY_ADJUST_ID, attribution.adjustId)
            putString(KEY_FB_INSTALL_REFERRER, attribution.fbInstallReferrer)
            putString(KEY_IS_ORGANIC, attribution.isOrganic)
        }
        // Runs after the edit so the second dump shows the values just stored, which apply() has
        // already placed in memory.
        logAttributionCacheState()
    }

    /**
     * Removes only the ten attribution keys and leaves any other entries in the same preferences
     * file untouched.
     */
    override fun clearAttribution() {
        sharedPreferences.edit {
            remove(KEY_TRACKER)
            remove(KEY_TRACKER_NAME)
            remove(KEY_NETWORK_NAME)
            remove(KEY_CAMPAIGN_NAME)
            remove(KEY_ADGROUP_NAME)
            remove(KEY_CREATIVE_NAME)
            remove(KEY_LABEL)
            remove(KEY_ADJUST_ID)
            remove(KEY_FB_INSTALL_REFERRER)
            remove(KEY_IS_ORGANIC)
        }
    }

    /**
     * Missing values are logged as the text null; the map is a HashMap, so the order of the logged
     * lines need not follow the order the keys are listed in.
     */
    private fun logAttributionCacheState() {
        logger.debug("ATTRIBUTION CACHE STATE")
        hashMapOf(
            "tracker" to (sharedPreferences.getString(KEY_TRACKER, null) ?: "null"),
            "trackerName" to (sharedPreferences.getString(KEY_TRACKER_NAME, null) ?: "null"),
            "networkName" to (sharedPreferences.getString(KEY_NETWORK_NAME, null) ?: "null"),
            "campaignName" to (sharedPreferences.getString(KEY_CAMPAIGN_NAME, null) ?: "null"),
            "adgroupName" to (sharedPreferences.getString(KEY_ADGROUP_NAME, null) ?: "null"),
            "creativeName" to (sharedPreferences.getString(KEY_CREATIVE_NAME, null) ?: "null"),
            "label" to (sharedPreferences.getString(KEY_LABEL, null) ?: "null"),
            "adjustId" to (sharedPreferences.getString(KEY_ADJUST_ID, null) ?: "null"),
            "fbInstallReferrer" to (sharedPreferences.getString(KEY_FB_INSTALL_REFERRER, null) ?: "null"),
            "isOrganic" to (sharedPreferences.getString(KEY_IS_ORGANIC, null) ?: "null")
        ).forEach { (key, value) ->
            logger.debug("\t $key: $value")
        }
    }

    /**
     * Changing a key name means records saved earlier under the old name are no longer found.
     */
    companion object {
        private const val KEY_TRACKER = "attribution_cache_tracker"
        private const val KEY_TRACKER_NAME = "attribution_cache_tracker_name"
        private const val KEY_NETWORK_NAME = "attribution_cache_network_name"
        private const val KEY_CAMPAIGN_NAME = "attribution_cache_campaign_name"
        private const val KEY_ADGROUP_NAME = "attribution_cache_adgroup_name"
        private const val KEY_CREATIVE_NAME = "attribution_cache_creative_name"
        private const val KEY_LABEL = "attribution_cache_label"
        private const val KEY_ADJUST_ID = "attribution_cache_adjust_id"
        private const val KEY_FB_INSTALL_REFERRER = "attribution_cache_fb_install_referrer"
        private const val KEY_IS_ORGANIC = "attribution_cache_is_organic"
    }

}
