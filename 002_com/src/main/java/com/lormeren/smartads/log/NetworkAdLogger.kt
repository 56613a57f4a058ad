/*
 * Logger of one network ad: every line carries the ad's info, after the message and before the
 * optional suffix, under the SmartAds tag of the ad's format. The appengine Logger underneath is
 * exposed for the calls that take one, such as the custom targeting of a request.
 */
package com.lormeren.smartads.log

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.networkAd.NetworkAd

internal class NetworkAdLogger(className: String, name: String, private val ad: NetworkAd) {

    private val defaultLogger = DefaultLogger(className, name)

    val logger: Logger
        get() = defaultLogger.logger

    fun verbose(message: String, suffix: String? = null) = defaultLogger.verbose(message, ad, suffix)

    fun debug(message: String, suffix: String? = null) = defaultLogger.debug(message, ad, suffix)

    fun warn(message: String, suffix: String? = null) = defaultLogger.warn(message, ad, suffix)

    fun error(message: String, suffix: String? = null) = defaultLogger.error(message, ad, suffix)
}
