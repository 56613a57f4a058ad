/*
 * Loads the bundled ad configuration from a raw resource chosen by screen type. It hands the
 * parsed ConfigData to onSuccess, or calls onFailure. The JSON is first logged pretty-printed,
 * then parsed with Gson from the unchanged string.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import com.google.gson.Gson
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.utils.FileManager
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import com.lormeren.smartads.helper.ScreenMetrics
import java.io.FileNotFoundException
import java.net.URLDecoder
import org.json.JSONException
import org.json.JSONObject

internal class LocalConfigDataSource(val context: Context) : ConfigDataSource {

    private val logger: Logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    override fun loadConfiguration(onSuccess: (ConfigData) -> Unit, onFailure: () -> Unit) {
        try {
            // Building the JSONObject for the log also validates the text, so malformed JSON
            // throws JSONException before Gson runs. onSuccess is called inside the try, so an
            // exception it throws also ends in onFailure.
            getSmartAdsJsonStringFromRaw().also {
                logger.verbose(
                    URLDecoder.decode(
                        JSONObject(it.replaceSinglePercent()).toString(3),
                        "UTF-8"
                    )
                )
                onSuccess(Gson().fromJson(it, ConfigData::class.java))
            }
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load local configuration: ${e.message}")
            onFailure()
        } catch (e: FileNotFoundException) {
            logger.error("[CONFIG] Error while trying to load local configuration: ${e.message}")
            onFailure()
        } catch (e: Exception) {
            logger.error("[CONFIG] Unknown error while trying to load local configuration: ${e.message}")
            onFailure()
        }
    }

    private fun getSmartAdsJsonStringFromRaw(): String {
        // Tablets read smart_ads_tablet and everything else reads smart_ads_phone; there is no
        // fallback between the two.
        val resourceFileName =
            if (ScreenMetrics.isTablet(context)) "smart_ads_tablet" else "smart_ads_phone"

        logger.debug("[CONFIG] Loading local configuration from file '$resourceFileName.json'")

        val resourceId = context.resources.getIdentifier(
            resourceFileName, "raw", context
                .packageName
        )
        // getIdentifier returns 0 for a missing resource. Both that case and a null read surface
        // as FileNotFoundException.
        if (resourceId == 0) {
            throw FileNotFoundException("Missing $resourceFileName json file. (raw)")
        }
        return FileManager.readRawTextFile(context, resourceId)
            ?: throw FileNotFoundException("Missing SmartAds json resource. (MUST be named smart_ads_phone and smart_ads_tablet")
    }

}
