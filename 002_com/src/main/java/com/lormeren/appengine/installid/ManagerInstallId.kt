/*
 * Resolves the install identifier in three steps: a cached install_id preference, then an
 * advertisingId parameter parsed from the privacy configuration URL, then a new random UUID.
 * Whichever source wins is saved under install_id, so later calls take the first branch.
 */
package com.lormeren.appengine.installid

import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.utils.SharedPreferenceHandler
import java.util.UUID

object ManagerInstallId {

    private val logger: Logger =
        Logger.getLogger("AppEngine", this::class.java.simpleName)
    private var sharedPreferenceHandler: SharedPreferenceHandler? =
            SharedPreferenceHandler()

    fun getInstallId(): String? {
        // isNullOrEmpty covers both a null handler and an empty stored string; unlike the other
        // managers, no trim is applied.
        return if (sharedPreferenceHandler?.getStr("install_id").isNullOrEmpty().not()){
            logger.verbose(
                "Cached Install ID found on sharedPreferences: ${sharedPreferenceHandler?.getStr("install_id")}"
            )
            sharedPreferenceHandler?.getStr("install_id")
        } else{
            // Splits the configured URL on ampersands and keeps the value from the last segment
            // containing advertisingId; for example a=1&advertisingId=xyz yields xyz. A null
            // configuration leaves maid empty.
            val headerJsonObj = PrivacyCacheManager.configuration?.packageConfig?.url?.split("&")
            var maid = ""
            headerJsonObj?.forEach {
                if (it.contains("advertisingId")){
                    maid = it.replace("advertisingId=", "")
                    logger.verbose(
                        "Cached Install ID not found but AdvertisingId exists: $maid"
                    )
                }
            }
            if (maid.isNotEmpty()){
                sharedPreferenceHandler?.saveStr("install_id", maid)
                sharedPreferenceHandler?.getStr("install_id")
            }else{
                createInstallId()
            }
        }
    }

    private fun createInstallId() : String{
        val newInstallId = UUID.randomUUID().toString()
        sharedPreferenceHandler?.saveStr("install_id", newInstallId)
        logger.verbose("Cached Install ID and AdvertisingId not found, " +
                "generating new UDID: ${sharedPreferenceHandler?.getStr("install_id")}"
        )
        return sharedPreferenceHandler?.getStr("install_id").toString()
    }
}
