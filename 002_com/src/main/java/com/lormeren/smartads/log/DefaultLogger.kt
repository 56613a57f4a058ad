/*
 * Implements SmartAdsLogger by building one string from an optional prefix, the message, the ad's
 * info and an optional suffix, then sending it at the matching level to an appengine Logger whose
 * tag is SmartAds plus the optional name.
 */
package com.lormeren.smartads.log

import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.info
import com.lormeren.smartads.networkAd.NetworkAd

class DefaultLogger(
    className: String?,
    val name: String? = null,
    private val msgPrefix: String? = null
) : SmartAdsLogger {

    /**
     * Tag example: name "Banner" gives "SmartAds - Banner", and a null name gives plain
     * "SmartAds".
     */
    val logger: Logger = Logger.getLogger("SmartAds${getName(name)}", className)

    fun getName(name: String?): String =
        name?.run { " - $name" } ?: ""

    override fun verbose(message: String, ad: NetworkAd?, messageSuffix: String?) {
        logger.verbose(formatMsg(message, ad, messageSuffix))
    }

    override fun debug(message: String, ad: NetworkAd?, messageSuffix: String?) {
        logger.debug(formatMsg(message, ad, messageSuffix))
    }

    override fun warn(message: String, ad: NetworkAd?, messageSuffix: String?) {
        logger.warn(formatMsg(message, ad, messageSuffix))
    }

    override fun error(message: String, ad: NetworkAd?, messageSuffix: String?) {
        logger.error(formatMsg(message, ad, messageSuffix))
    }

    /**
     * Example: prefix "[X]", message "loaded", an ad and suffix "ok" give "[X] loaded - <ad info>
     * ok"; each null part is simply left out.
     */
    private fun formatMsg(message: String, ad: NetworkAd?, messageSuffix: String?): String {
        var msg = message
        msgPrefix?.let { msg = "$msgPrefix $msg" }
        ad?.let { msg += " - ${ad.info}" }
        messageSuffix?.let { msg += " $messageSuffix" }
        return msg
    }
}
