package com.lormeren.smartads.common

import com.google.android.gms.ads.AdRequest
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.configrepository.admob.AdmobConfigManager

/**
 * Adds the AdMob custom targeting read from remote config (AdmobConfigManager) to the request.
 */
fun AdRequest.Builder.loadCustomTargeting(logger: Logger): AdRequest.Builder {
    AdmobConfigManager.customTargeting.forEach { (key, value) ->
        logger.verbose("Custom targeting [%s = %s]", key, value)
        addCustomTargeting(key, value)
    }
    return this
}
