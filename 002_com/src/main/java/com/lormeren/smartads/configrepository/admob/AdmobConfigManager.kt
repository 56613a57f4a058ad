/*
 * Process-wide holder for AdMob settings read from remote config through AppEngine. init fills
 * config from the smartads_admob key and customTargeting from smartads_admob_seg1 through
 * smartads_admob_seg5. Until init runs, or when the main key is empty, config keeps the built-in
 * defaults below. Empty segment keys are skipped.
 */
package com.lormeren.smartads.configrepository.admob

import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.isNullOrEmpty
import com.google.gson.Gson

import java.util.HashMap

object AdmobConfigManager {

    val logger = Logger.getLogger("SmartAds", this::class.java.simpleName)
    /**
     * The defaults have an empty content rating and no per-source banner refresh rates, and the
     * whole object is replaced when remote JSON is found.
     */
    var config = AdmobConfig("", AdmobBannerConfig(adSourceRefreshRatesInSeconds = mapOf()), AdmobAdConfig(), AdmobAdConfig())
    var customTargeting: HashMap<String, String> = hashMapOf()

    fun init() {
        loadConfig()
        loadCustomTargeting()
    }

    private fun loadConfig() {
        val firebaseConfig = "smartads_admob"
        val appEngineConfigJson = AppEngine.instance().getStringRemoteConfig(firebaseConfig)
        if (appEngineConfigJson.isNullOrEmpty()) {
            logger.warn("Admob configuration failed to load - Firebase RemoteConfig: $firebaseConfig")
            return
        }

        val admobConfig = Gson().fromJson(appEngineConfigJson, AdmobConfig::class.java)
        config = admobConfig
        logger.debug("Admob configuration loaded: $appEngineConfigJson")
    }

    private fun loadCustomTargeting() {
        // Entries are keyed by the full remote config name: for example, i = 2 stores under
        // smartads_admob_seg2. A later init overwrites values but never removes keys.
        for (i in 1..5){
            val firebaseConfig = "smartads_admob_seg" + i
            val remoteConfigValue = AppEngine.instance().getStringRemoteConfig(firebaseConfig)
            if (remoteConfigValue.isNullOrEmpty()) {
                logger.warn("Admob custom targeting configuration failed to load - Firebase RemoteConfig: $firebaseConfig")
                continue
            }
            customTargeting[firebaseConfig] = remoteConfigValue
            logger.debug("Admob custom targeting configuration loaded: [key: $firebaseConfig, value: $remoteConfigValue]")
        }
    }
}
