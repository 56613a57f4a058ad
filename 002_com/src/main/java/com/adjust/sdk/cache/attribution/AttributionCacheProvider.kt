/*
 * Lazily builds one shared AttributionCacheManager backed by a private preferences file, using
 * double-checked locking on the provider's class object.
 */
package com.adjust.sdk.cache.attribution

import android.content.Context

/**
 * This object is used to creates attribution cache manager.
 */
object AttributionCacheProvider {
    private var _manager: AttributionCacheManager? = null
    /**
     * Only the first call's context is used; later calls return the existing manager and ignore
     * their argument.
     */
    fun getManager(context: Context): AttributionCacheManager {
        if (_manager == null) {
            synchronized(javaClass) {
                if (_manager == null) {
                    val preferences =
                        context.getSharedPreferences(
                            "br.com.analyticsbroker.prefs",
                            Context.MODE_PRIVATE
                        )
                    val attributionRepository: IAdjustAttributionRepository =
                        AdjustAttributionCacheRepository(preferences)
                    _manager = AttributionCacheManager(attributionRepository)
                }
            }
        }
        return _manager!!
    }
}
