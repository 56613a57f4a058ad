package com.lormeren.smartads.log

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.networkAd.NetworkAd

/**
 * Logger of one network ad: every message carries the ad's info, then the optional suffix.
 */
class NetworkAdLogger(className: String, name: String, private val ad: NetworkAd) {

    private val defaultLogger = DefaultLogger(className, name)

    val logger: Logger
        get() = defaultLogger.logger

    fun verbose(message: String, suffix: String? = null) = defaultLogger.verbose(message, ad, suffix)
    fun debug(message: String, suffix: String? = null) = defaultLogger.debug(message, ad, suffix)
    fun warn(message: String, suffix: String? = null) = defaultLogger.warn(message, ad, suffix)
    fun error(message: String, suffix: String? = null) = defaultLogger.error(message, ad, suffix)
}
