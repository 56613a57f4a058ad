/*
 * Holds string keys shared by the ad helpers: performance trace names and parameter keys, remote
 * configuration keys, and option names.
 */
package com.lormeren.smartads.helper

internal class Constants {

    companion object {
        const val PERF_ADMOB_SDK_INITIALIZATION_TIME = "admob_sdk_initialization_time"
        const val PERF_APPLOVIN_SDK_INITIALIZATION_TIME = "applovin_sdk_initialization_time"
        const val PERF_TYPE_BANNER = "banner"
        const val PERF_TYPE_INTERSTITIAL = "interstitial"
        const val PERF_TYPE_REWARDED = "rewarded"
        const val PERF_TYPE_NATIVE = "native"
        /**
         * This is the same suffix that AdLoadTimeTracker appends to the ad type when it names its
         * traces.
         */
        const val PERF_AD_LOAD_TIME_SUFFIX = "load_time"
        /**
         * Used together with PERF_MEDIATION_SDK as parameter keys on the trace stop event.
         */
        const val PERF_NETWORK_NAME = "network_name"
        const val PERF_MEDIATION_SDK = "mediation_sdk"
        const val PERF_ADMOB = "admob"
        const val PERF_APPLOVIN = "applovin"

        /**
         * Configuration lookup keys, kept apart from the trace names above.
         */
        const val ADMOB_CONFIG_KEY = "smartads_admob"
        const val ADMOB_SEGMENTATION_KEY = "smartads_admob_seg"
        const val SMARTADS_CONFIG_VERSION = "smartads_config_version"

        const val GLOBAL = "GLOBAL"
        const val STANDARD_BANNER_DEFAULT_POSITION = "standardBannerDefaultPosition"
        const val SHOW_MEDIATION_DEBUGGER = "ShowMediationDebugger"
        const val ADAPTIVE_BANNERS = "AdaptiveBanners"
        const val APPLOVIN_KEY = "YOUR_APPLOVIN_SDK_KEY"
    }
}
