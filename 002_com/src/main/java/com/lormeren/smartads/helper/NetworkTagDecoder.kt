/*
 * Pulls per-network values out of a tag by decoding the tag as a query string under the APPLOVIN
 * and AMAZON keys. Both values are read once, at construction.
 */
package com.lormeren.smartads.helper

import com.lormeren.smartads.log.SmartAdsLogger

import java.io.UnsupportedEncodingException

class NetworkTagDecoder(private val tag: String, private val logger: SmartAdsLogger) {

    val maxNetworkTag: String
    val amazonNetworkTag: String?

    init {
        // Falls back to the whole tag when it has no APPLOVIN key
        maxNetworkTag = networkTagFromQueryString(APPLOVIN_TAG_KEY) ?: tag
        amazonNetworkTag = networkTagFromQueryString(AMAZON_TAG_KEY)
    }

    /**
     * An empty Amazon value counts as absent, the same as a missing key.
     */
    fun isAmazonTagPresent() = !amazonNetworkTag.isNullOrEmpty()

    /**
     * Decodes the whole tag on each call. An UnsupportedEncodingException is logged and yields
     * null, which makes maxNetworkTag fall back to the raw tag.
     */
    private fun networkTagFromQueryString(networkKey: String): String? {
        return try {
            val tagQueryMap = URLHelper.decodeQueryString(tag)
            tagQueryMap[networkKey]
        } catch (exception: UnsupportedEncodingException) {
            logger.error("Could not decode '$networkKey' key from tag query string: $tag")
            null
        }
    }

    companion object {
        const val APPLOVIN_TAG_KEY = "APPLOVIN"
        const val AMAZON_TAG_KEY = "AMAZON"
    }
}
