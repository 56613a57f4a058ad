/*
 * Four-level logging contract where every call takes a message and, optionally, the related ad and
 * a trailing suffix, both defaulting to null.
 */
package com.lormeren.smartads.log

import com.lormeren.smartads.networkAd.NetworkAd

interface SmartAdsLogger {
    fun verbose(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun debug(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun warn(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
    fun error(message: String, ad: NetworkAd? = null, messageSuffix: String? = null)
}
