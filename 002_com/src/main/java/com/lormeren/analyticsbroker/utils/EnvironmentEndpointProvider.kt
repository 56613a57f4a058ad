/*
 * Chooses the endpoint that analytics events are sent to. The Adjust SDK's production flag picks
 * the production or test key, and that key is read from remote config. If the value is empty, a
 * log line and a non-fatal exception are sent to Crashlytics and the default URL from Constants is
 * returned.
 */
package com.lormeren.analyticsbroker.utils

import com.adjust.sdk.AdjustConfig
import com.lormeren.appengine.AppEngine
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal object EnvironmentEndpointProvider {
    fun getEndpointForCurrentEnvironment(): String {
        return if (AdjustConfig.isProduction()) {
            EnvironmentEndpointProvider.getProductionEndpoint()
        } else {
            EnvironmentEndpointProvider.getTestEndpoint()
        }
    }

    fun getTestEndpoint(): String {
        // The !! throws NullPointerException if the lookup returns null; only an empty string
        // leads to the fallback.
        val testEndpoint = AppEngine.instance().getStringRemoteConfig(Constants.LORMEREN_ANALYTICS_TEST_URL)!!
        if (testEndpoint.isEmpty()) {
            FirebaseCrashlytics.getInstance().log(Constants.EMPTY_TEST_ENDPOINT_CRASHLYTICS_LOG)
            FirebaseCrashlytics.getInstance().recordException(IllegalStateException(Constants.EMPTY_TEST_ENDPOINT_CRASHLYTICS_EXCEPTION))
            return Constants.DEFAULT_TEST_URL
        }
        return testEndpoint
    }

    fun getProductionEndpoint(): String {
        val productionEndpoint = AppEngine.instance().getStringRemoteConfig(Constants.LORMEREN_ANALYTICS_PROD_URL)!!
        // A value of spaces only is not empty, so it is returned as it is.
        if (productionEndpoint.isEmpty()) {
            FirebaseCrashlytics.getInstance().log(Constants.EMPTY_PROD_ENDPOINT_CRASHLYTICS_LOG)
            FirebaseCrashlytics.getInstance().recordException(IllegalStateException(Constants.EMPTY_PROD_ENDPOINT_CRASHLYTICS_EXCEPTION))
            return Constants.DEFAULT_PROD_URL
        }
        return productionEndpoint
    }
}
