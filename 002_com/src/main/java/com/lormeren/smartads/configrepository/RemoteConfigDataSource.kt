/*
 * Fetches the ad configuration over HTTP and turns it into ConfigData for the caller's callbacks.
 * loadConfiguration moves the work onto an AsyncTask. retrieveJsonFromURL issues a GET through
 * UrlLoader and filters the response. tryToConvertJsonStringToAdDataConfigModel parses the body
 * and yields null on any failure. The URL comes from getUrlCurrentEnvironment, which picks a
 * production or test template and adds a SHA-1 path segment when a remote config version is set.
 */
package com.lormeren.smartads.configrepository

import android.content.Context
import android.os.AsyncTask
import com.google.gson.Gson
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.configuration.EnvironmentManager
import com.lormeren.appengine.http.HttpMethod
import com.lormeren.appengine.http.Request
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.appengine.log.Logger
import com.lormeren.smartads.common.isNullOrEmpty
import com.lormeren.smartads.common.replaceSinglePercent
import com.lormeren.smartads.configrepository.jsonModel.ConfigData
import java.net.URLDecoder
import java.security.MessageDigest
import org.json.JSONException

internal class RemoteConfigDataSource(
    val context: Context,
    private val appIdentifier: String,
    private val country: String,
    private val appVersion: String
) : ConfigDataSource {

    /**
     * The four templates pair production and test hosts with plain and version-hashed forms. The
     * hashed forms take app, hash, version and country in that order; the plain ones take app,
     * country and version.
     */
    private val INTRA =
        "https://banner-config.example/client-service/mobile/config/banner/v5/%s?country=%s&version=%s"

    private val INTRA_WITH_SAVE_VERSION =
        "https://banner-config.example/client-service/mobile/config/banner/v5/%s/%s?version=%s&country=%s"

    private val INTRA_TESTE =
        "https://services-test.example/client-service/mobile/config/banner/v5/%s?country=%s&version=%s"

    private val INTRA_TESTE_WITH_SAVE_VERSION =
        "https://services-test.example/client-service/mobile/config/banner/v5/%s/%s?version=%s&country=%s"

    private val logger: Logger = Logger.getLogger("SmartAds", javaClass.simpleName)

    private fun String.sha1(): String = hashString("SHA-1", this)

    override fun loadConfiguration(onSuccess: (ConfigData) -> Unit, onFailure: () -> Unit) {
        // The URL is rebuilt for the request itself, so the logged one comes from a separate read
        // of the remote config value.
        logger.debug("request: ${getUrlCurrentEnvironment()}")

        // AsyncTask.execute hands the block to the shared serial background executor, so the
        // request starts off the calling thread.
        AsyncTask.execute {
            retrieveJsonFromURL(
                onRequestSuccess = {
                    tryToConvertJsonStringToAdDataConfigModel(it)?.run {
                        onSuccess.invoke(this)
                    } ?: onFailure.invoke()
                },
                onRequestError = {
                    onFailure.invoke()
                }
            )
        }
    }

    private fun retrieveJsonFromURL(onRequestSuccess: (String) -> Unit, onRequestError: () -> Unit) {
        val httpRequest = Request(
            HttpMethod.GET,
            getUrlCurrentEnvironment()
        )
        UrlLoader(httpRequest).apply { hasDataEncrypted = true }.execute { httpResponse ->

            val data = httpResponse.body
            // Only status 200 with a non-empty body counts as success. A 200 with a null or empty
            // body, and any other status, all call onRequestError.
            if (httpResponse.httpStatus == 200 && data != null) {
                logger.debug("[CONFIG] SmartAds remote configuration")
                // Logging runs before the emptiness check and decodes a copy; the undecoded data
                // is what gets passed on.
                logger.verbose(URLDecoder.decode(data.replaceSinglePercent(), "UTF-8"))
                if (data.isNullOrEmpty()) {
                    logger.error("[CONFIG] The response body is null or empty")
                    onRequestError()
                } else {
                    onRequestSuccess(data)
                }
            } else if (httpResponse.httpStatus == 200) {
                logger.error("[CONFIG] The response body is null")
                onRequestError()
            } else {
                logger.error("[CONFIG] HTTP Response error status: ${httpResponse.httpStatus}")
                onRequestError()
            }
        }
    }

    private fun tryToConvertJsonStringToAdDataConfigModel(jsonString: String): ConfigData? {
        try {
            return Gson().fromJson(jsonString, ConfigData::class.java)
        } catch (e: JSONException) {
            logger.error("[CONFIG] Error while trying to load remote configuration: ${e.message}")
        } catch (e: Exception) {
            e.printStackTrace()
            logger.error("[CONFIG] Unknown error while trying to load remote configuration: ${e.message}")
        }
        return null
    }

    private fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789abcdef"
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        // Each digest byte becomes two lowercase hex digits, so SHA-1's 20 bytes give 40
        // characters. Masking with 0x0f undoes sign extension: byte -1 becomes int -1, and both
        // (-1 shr 4) and 0x0f and -1 and 0x0f give 15, written as ff.
        bytes.forEach {
            val i = it.toInt()
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }


    private fun getUrlCurrentEnvironment(): String {


        val smartAdsVersionString = AppEngine.instance()
            .getStringRemoteConfig("smartads_config_version")

        // The remote config version plus the app id, hashed into the URL path
        val valueToHash = smartAdsVersionString + appIdentifier

        // A null or empty remote config version selects the plain template. Otherwise the hash of
        // the version plus the app id goes into the path.
        if (smartAdsVersionString.isNullOrEmpty()) {
            // Any environment other than production uses the test host.
            return if (EnvironmentManager.currentEnvironment() == EnvironmentManager.Environment.EnvironmentProduction) {
                java.lang.String.format(
                    INTRA,
                    appIdentifier,
                    country,
                    appVersion
                )
            } else {
                java.lang.String.format(
                    INTRA_TESTE,
                    appIdentifier,
                    country,
                    appVersion
                )
            }
        } else {
            return if (EnvironmentManager.currentEnvironment() == EnvironmentManager.Environment.EnvironmentProduction) {
                java.lang.String.format(
                    INTRA_WITH_SAVE_VERSION,
                    appIdentifier,
                    valueToHash.sha1(),
                    appVersion,
                    country
                )
            } else {
                java.lang.String.format(
                    INTRA_TESTE_WITH_SAVE_VERSION,
                    appIdentifier,
                    valueToHash.sha1(),
                    appVersion,
                    country
                )
            }
        }
    }
}
