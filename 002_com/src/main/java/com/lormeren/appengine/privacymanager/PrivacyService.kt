/*
 * Sends the app's privacy-regulation traffic to a remote host: it fetches regulation configuration
 * in two API shapes, posts user consent in three shapes, and files user-data export or deletion
 * requests. Every call builds a Request against EnvironmentManager.remotePrivacyConfigHost(), sets
 * the shared connect and read timeouts, serializes any body with Gson and hands the request to a
 * loader. Configuration loads use TrackedUrlLoader, so both callbacks also receive LoadMetrics.
 * Consent and data requests use UrlLoader and report through plain success and failure lambdas.
 * The class keeps no state between calls beyond its logger and constants.
 */
package com.lormeren.appengine.privacymanager

import android.os.Build
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.configuration.EnvironmentManager
import com.lormeren.appengine.http.HttpMethod
import com.lormeren.appengine.http.LoadMetrics
import com.lormeren.appengine.http.Request
import com.lormeren.appengine.http.TrackedUrlLoader
import com.lormeren.appengine.http.UrlLoader
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.privacymanager.filemanager.PrivacyCacheManager
import com.lormeren.appengine.privacymanager.jsonmodel.CompleteUserConsent
import com.lormeren.appengine.privacymanager.jsonmodel.RegulationConfiguration
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentNew
import com.lormeren.appengine.privacymanager.jsonmodel.v3.ConsentVO
import com.lormeren.appengine.privacymanager.jsonmodel.v3.CountryRegulationResponse
import com.google.gson.Gson

class PrivacyService {

    private val logger = Logger.getLogger("AppEngine [PRIVACY]", javaClass.simpleName)
    /**
     * Passed to TrackedUrlLoader with the request for both configuration loads, apart from the
     * per-request connect and read timeouts below.
     */
    private val LOAD_CONFIG_TIMEOUT_IN_SEC = 8
    /**
     * 12 * 1000 = 12000 ms; this and the read timeout are applied to every request this class
     * builds.
     */
    private val CONNECT_TIMEOUT_IN_MS = 12 * 1000
    private val READ_TIMEOUT_IN_MS = 12 * 1000



    fun loadConfiguration(appId: String, appVersion: String, advertisingId: String,
                          onSuccess: (RegulationConfiguration, LoadMetrics) -> Unit,
                          onFailure: (LoadMetrics) -> Unit) {
        // The advertising id is part of the URL path here, giving host +
        // ".../regulation/2/<appId>/<appVersion>/<advertisingId>".
        val url = EnvironmentManager.remotePrivacyConfigHost() + "/galrelio-client-service/mobile/regulation/2/$appId/$appVersion/$advertisingId"
        val request = Request(HttpMethod.GET, url)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS

        logger.verbose("Loading configuration: $url")

        val loader = TrackedUrlLoader(request, LOAD_CONFIG_TIMEOUT_IN_SEC)
        // The loader parses the response into the given class; both lambdas read loader.metrics
        // after the load ends, so the timing they log and pass on covers the whole attempt.
        loader.execute(RegulationConfiguration::class.java,
                { configuration ->
                    logger.verbose("Configuration loaded [${loader.metrics.loadTimeInSec} sec] - ${configuration.toString()}")
                    onSuccess(configuration, loader.metrics)
                },
                { error ->
                    logger.error("Error loading config [${loader.metrics.loadTimeInSec} sec] [${error.status}] [msg = ${error.msg}]")
                    onFailure(loader.metrics)
                }
        )
    }

    fun loadConfigurationV3(appId: String, appVersion: String, advertisingId: String,
                            onSuccess: (CountryRegulationResponse, LoadMetrics) -> Unit,
                            onFailure: (LoadMetrics) -> Unit) {
        // The path ends with the OS API level converted to Float, so API 33 is sent as "33.0"; the
        // advertising id moves from the path into headers.
        val url = EnvironmentManager.remotePrivacyConfigHost() + "/galrelio-client-service/mobile/regulation/v3/$appId/$appVersion/${Build.VERSION.SDK_INT.toFloat()}"
        val request = Request(HttpMethod.GET, url)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        // The same advertising id is sent under both header names.
        request.headers = mapOf("idfa" to advertisingId, "idfv" to advertisingId)

        logger.verbose("Loading configuration: $url")

        val loader = TrackedUrlLoader(request, LOAD_CONFIG_TIMEOUT_IN_SEC)
        loader.execute(CountryRegulationResponse::class.java,
                { configuration ->
                    logger.verbose("Configuration loaded [${loader.metrics.loadTimeInSec} sec] - ${configuration.toString()}")
                    onSuccess(configuration, loader.metrics)
                },
                { error ->
                    logger.error("Error loading config [${loader.metrics.loadTimeInSec} sec] [${error.status}] [msg = ${error.msg}]")
                    onFailure(loader.metrics)
                }
        )
    }

    /**
     * Unlike the other consent senders, a 200 reply here also clears the pending consent held by
     * PrivacyCacheManager before onSuccess runs. On any other status the pending consent stays
     * cached. Both callbacks default to no-ops.
     */
    fun postLoadConsent(appId: String, consentVO: ConsentVO, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {
        val url = EnvironmentManager.remotePrivacyConfigHost() + "/galrelio-client-service/mobile/regulation/v4/$appId/consent"

        val request = Request(HttpMethod.POST, url)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        request.bodyData = Gson().toJson(consentVO)

        logger.verbose("Sending consent: $url")
        logger.verbose("Consent (request body data): ${request.bodyData}")

        // Only an exact 200 counts as success; any other status, including other 2xx codes, goes
        // to onFailure.
        UrlLoader(request).execute { response ->
            if (response.httpStatus == 200) {
                PrivacyCacheManager.clearPendingConsent()
                onSuccess()
            } else {
                logger.error("[CONFIG] HTTP Response error status: ${response.httpStatus} , ${response.body}")
                onFailure()
            }
        }
    }

    fun sendConsent(appId: String, consent: CompleteUserConsent, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {

        // An appId of "0" skips the network entirely and reports success at once, so callers
        // proceed as if the consent had been stored.
        if (appId == "0") {
            logger.verbose("AppId = 0. Consent will not be sent.")
            onSuccess()
            return
        }

        val url = EnvironmentManager.remotePrivacyConfigHost() + "/galrelio-client-service/mobile/regulation/2/$appId/consent"

        val request = Request(HttpMethod.POST, url)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        // The CompleteUserConsent is serialized as-is by Gson, so its field names become the JSON
        // keys the endpoint receives.
        request.bodyData = Gson().toJson(consent)

        logger.verbose("Sending consent: $url")
        logger.verbose("Consent (request body data): ${request.bodyData}")

        UrlLoader(request).execute { response ->
            if (response.httpStatus == 200) {
                onSuccess()
            } else {
                logger.error("[CONFIG] HTTP Response error status: ${response.httpStatus}")
                onFailure()
            }
        }
    }

    /**
     * Posts to the v3 consent endpoint and, unlike postLoadConsent, leaves the cached pending
     * consent untouched.
     */
    fun sendConsentV3(appId: String, consentNew: ConsentNew, onSuccess: () -> Unit = {}, onFailure: () -> Unit = {}) {
        val url = EnvironmentManager.remotePrivacyConfigHost() + "/galrelio-client-service/mobile/regulation/v3/$appId/consent"

        val request = Request(HttpMethod.POST, url)
        request.connectTimeout = CONNECT_TIMEOUT_IN_MS
        request.readTimeout = READ_TIMEOUT_IN_MS
        request.bodyData = Gson().toJson(consentNew)

        logger.verbose("Sending consent: $url")
        logger.verbose("Consent (request body data): ${request.bodyData}")

        UrlLoader(request).execute { response ->
            if (response.httpStatus == 200) {
                onSuccess()
            } else {
                logger.error("[CONFIG] HTTP Response error status: ${response.httpStatus}")
                onFailure()
            }
        }
    }

    /**
     * Export variant: passes the optional free-text description through and sets delete to false.
     */
    fun sendDownloadUserDataRequest(appId: String, name: String, email: String, text: String?, onSuccess: () -> Unit, onFailure: () -> Unit = {}) {
        sendDataExportRequest(appId, name, email, text, false, onSuccess, onFailure)
    }

    /**
     * Deletion variant: never sends a description, so the body has no userRequest key.
     */
    fun sendDeleteUserDataRequest(appId: String, name: String, email: String, onSuccess: () -> Unit, onFailure: () -> Unit = {}) {
        sendDataExportRequest(appId, name, email, null, true, onSuccess, onFailure)
    }

    private fun sendDataExportRequest(appId: String, name: String?, email: String?, description: String?, delete: Boolean, onSuccess: () -> Unit, onFailure: () -> Unit = {}) {
        // A null name, a null email or an empty email fails immediately without a request; an
        // empty name still passes.
        if (name != null && email != null && email.isNotEmpty()) {
            val dto = HashMap<String, String>()
            // The advertising id is read three times and stored under advertisingId, idfa and
            // idfv, so all three keys carry the same value.
            dto["advertisingId"] = AppEngine.instance().getAdvertisingId()
            dto["appVersion"] = ApplicationInfo.getInstance().getAppVersion()
            dto["idfa"] = AppEngine.instance().getAdvertisingId()
            dto["idfv"] = AppEngine.instance().getAdvertisingId()
            dto["email"] = email
            dto["name"] = name
            // userRequest is added only when a description is given; otherwise the key is absent
            // rather than null.
            description?.let { dto["userRequest"] = description }
            // The delete flag alone picks the request type: true sends "DELETE", false sends
            // "EXPORT".
            dto["regulationRequest"] = if (delete) "DELETE" else "EXPORT"
            dto["usingNewStructure"] = "true"

            val url = EnvironmentManager.remotePrivacyConfigHost() + "/galrelio-client-service/mobile/regulation/v3/$appId/requestData"

            val request = Request(HttpMethod.POST, url)
            request.connectTimeout = CONNECT_TIMEOUT_IN_MS
            request.readTimeout = READ_TIMEOUT_IN_MS
            request.bodyData = Gson().toJson(dto)

            logger.verbose("Sending data export request: $url")
            logger.verbose("Request body data: ${request.bodyData}")

            UrlLoader(request).execute { response ->
                if (response.httpStatus == 200) {
                    onSuccess()
                } else {
                    logger.error("[CONFIG] HTTP Response error status: ${response.httpStatus}")
                    onFailure()
                }
            }
        } else {
            // This is the only path that reports failure without a network call, and it also fires
            // the default no-op when the caller gave no onFailure.
            onFailure()
        }
    }
}
