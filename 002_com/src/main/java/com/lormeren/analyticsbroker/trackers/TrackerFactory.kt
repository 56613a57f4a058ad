/*
 * Turns plugin configuration into tracker instances: each TrackerId maps to a builder that reads a
 * JSON string under its own attribute key and returns null when the key is absent or "enabled" is
 * false. tryToCreate is the single entry point and turns any exception from a builder into a null
 * result after logging it and reporting it to Crashlytics. The AdjustTracker path also needs a
 * manifest meta-data token, collects event tokens, sets SchemaVersionValue.schemaVersion and
 * caches its result, so later calls reuse one instance.
 */
package com.lormeren.analyticsbroker.trackers

import android.content.pm.PackageManager

import com.lormeren.analyticsbroker.TrackerId
import com.lormeren.analyticsbroker.trackers.impl.AdjustTracker
import com.lormeren.analyticsbroker.trackers.impl.FacebookTracker
import com.lormeren.analyticsbroker.trackers.impl.FirebaseTracker
import com.lormeren.analyticsbroker.utils.SchemaVersionValue
import com.lormeren.appengine.AppEngine
import com.lormeren.appengine.info.ApplicationInfo
import com.lormeren.appengine.log.Logger
import com.lormeren.appengine.plugins.PluginConfiguration
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

internal class TrackerFactory {
    companion object {
        /**
         * Readable from outside but assigned only by tryToCreateAdjustTracker, which never clears
         * it.
         */
        var adjustTracker: AdjustTracker? = null
            private set
        private val logger: Logger = Logger.getLogger(
            "analyticsbroker",
            javaClass.name
        )
        private var adjustAppToken: String = ""

        fun tryToCreate(
            trackerId: TrackerId,
            pluginConfiguration: PluginConfiguration
        ): AnalyticsTracker? {
            // The when is exhaustive over TrackerId, so adding an enum value requires a branch
            // here.
            return try {
                when (trackerId) {
                    TrackerId.ADJUST -> tryToCreateAdjustTracker(pluginConfiguration)
                    TrackerId.FIREBASE -> tryToCreateFirebaseTracker(pluginConfiguration)
                    TrackerId.FACEBOOK -> tryToCreateFacebookTracker(pluginConfiguration)
                }
            } catch (e: Exception) {
                // Catching Exception covers JSON errors, a missing package and failed casts from
                // any builder, so one bad tracker config yields null instead of propagating.
                logger.error("Error creating tracker $trackerId", e)
                logNonFatalExceptionToCrashlytics(e)
                null
            }
        }

        @Throws(JSONException::class, PackageManager.NameNotFoundException::class)
        private fun tryToCreateAdjustTracker(pluginConfiguration: PluginConfiguration): AdjustTracker? {
            // The key check comes before the cache lookup, so a cached tracker is not returned
            // once "adjust" disappears; the "enabled" flag, however, is only consulted on the
            // first build.
            val contains = pluginConfiguration.attributes.containsKey("adjust")
            if (!contains) {
                logger.debug("Adjust: DISABLED")
                return null
            }

            // Tries to retrieve instance from singleton
            if (adjustTracker != null) {
                return adjustTracker
            }

            // The attribute must be a JSON string; a value of another type fails the cast and ends
            // in tryToCreate's catch.
            val json = pluginConfiguration.attributes["adjust"] as String?
            val adjustConfig = JSONObject(json)
            val enabled = adjustConfig.getBoolean("enabled")
            if (!enabled) {
                logger.debug("Adjust: DISABLED")
                return null
            }

            // The token comes from the application manifest meta-data, not from the plugin
            // configuration.
            val context = AppEngine.instance().applicationContext
            val appInfo = context?.packageManager!!.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // A missing or empty token disables the tracker even when the configuration enables
            // it.
            val adjustAppToken = appInfo.metaData["AdjustToken"] as String?
            if (adjustAppToken.isNullOrEmpty()) {
                logger.error("The configuration says to enable Adjust, but no app token was defined; skipping Adjust setup")
                logger.debug("Adjust: DISABLED")
                return null
            }

            // getString throws if "environment" is absent, whereas "eventTokens" is optional
            // through optJSONObject.
            val environment = adjustConfig.getString("environment")
            val tokens: MutableMap<String, String> = HashMap()
            val eventTokens = adjustConfig.optJSONObject("eventTokens")
            if (eventTokens != null) {
                val eventIterator: Iterator<*> = eventTokens.keys()
                while (eventIterator.hasNext()) {
                    val key = eventIterator.next() as String
                    tokens[key] = eventTokens.getString(key)
                }
            }
            // Runs before the extra entry below is added, so it reflects only configured event
            // tokens.
            if (tokens.isEmpty()) {
                logger.warn("Adjust is enabled, but event tokens weren't defined.")
            }
            logger.debug("Adjust: ENABLED")
            // Added to every token map, so AdjustTracker always receives at least one token.
            tokens["set_user_properties"] = "_"
            val appName: String? = if (pluginConfiguration.attributes.containsKey(
                    "appName"
                )
            )
                pluginConfiguration.attributes["appName"].toString()
            else null

            // The schema version is optional: without it only a debug line is logged and
            // SchemaVersionValue.schemaVersion is left untouched.
            if (!pluginConfiguration.attributes.containsKey("schema_version")) {
                logger.debug("aeconfig.json > analyticsbroker > config > schemaVersion is missing!")
            } else {
                val schemaVersion = pluginConfiguration.attributes["schema_version"].toString()
                SchemaVersionValue.schemaVersion = schemaVersion
            }

            val idManager = ApplicationInfo.getInstance()
            val appInternalIdentifier = idManager.appIdentifier

            adjustTracker = AdjustTracker(
                appName,
                appInternalIdentifier,
                adjustAppToken,
                environment,
                tokens
            )
            return adjustTracker
        }

        @Throws(JSONException::class)
        private fun tryToCreateFirebaseTracker(pluginConfiguration: PluginConfiguration): FirebaseTracker? {
            val contains = pluginConfiguration.attributes.containsKey("firebase")
            if (!contains) {
                logger.debug("Firebase Analytics: DISABLED")
                return null
            }
            val json = pluginConfiguration.attributes["firebase"] as String?
            val firebaseConfig = JSONObject(json)
            // getBoolean throws when "enabled" is missing, which tryToCreate turns into null;
            // unlike the AdjustTracker path nothing is cached, so each call makes a new
            // FirebaseTracker.
            val firebaseTracker: FirebaseTracker? = if (firebaseConfig.getBoolean("enabled")) {
                logger.debug("Firebase Analytics: ENABLED")
                FirebaseTracker()
            } else {
                logger.debug("Firebase Analytics: DISABLED")
                null
            }
            return firebaseTracker
        }

        @Throws(JSONException::class)
        private fun tryToCreateFacebookTracker(pluginConfiguration: PluginConfiguration): FacebookTracker? {
            val contains = pluginConfiguration.attributes.containsKey("facebook")
            if (!contains) {
                logger.debug("Facebook Analytics: DISABLED")
                return null
            }
            val json = pluginConfiguration.attributes["facebook"] as String?
            val facebookConfig = JSONObject(json)
            val facebookTracker: FacebookTracker? = if (facebookConfig.getBoolean("enabled")) {
                logger.debug("Facebook Analytics: ENABLED")
                FacebookTracker()
            } else {
                logger.debug("Facebook Analytics: DISABLED")
                null
            }
            return facebookTracker
        }

        /**
         * The message is logged to Crashlytics only when present, then the exception itself is
         * recorded as non-fatal.
         */
        private fun logNonFatalExceptionToCrashlytics(e: Throwable) {
            val message = e.message
            message?.let { FirebaseCrashlytics.getInstance().log(it) }
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
