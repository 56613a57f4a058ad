/*
 * Holds the fixed strings shared by the analytics utilities: event names, session and parameter
 * keys, the remote-config keys for the event endpoints, their fallback URLs, and the Crashlytics
 * messages logged when a fallback is used. Because every value is a compile-time constant,
 * renaming a value changes the stored or sent key, so any data already saved under the old key is
 * no longer read.
 */
package com.lormeren.analyticsbroker.utils

internal object Constants {
    const val EVENT_SESSION_START = "session_start"
    const val EVENT_SESSION_BREAK = "session_break"
    const val PARAM_SESSION_KEEP_ALIVE_TIMER_PARAM = "keepAliveTimerParam"
    const val PARAM_SESSION_STOP = "param_session_stop"
    const val PARAM_SESSION_START_SEND = "param_session_start_send"
    const val PARAM_SESSION_KEEP_ALIVE_INTERVAL = "session_keep_alive_interval"
    const val PARAM_SESSION_TIME = "session_time"
    const val PARAM_SESSION_TIME_CONFIG = "session_timeout"

    const val PARAM_SESSION_START_DATE_UTC = "session_start_date_utc"
    const val PARAM_SESSION_NUMBER = "session_number"
    const val PARAM_DATE_SESSION_BREAK = "param_date_session_break"
    const val PARAM_TOTAL_SESSION_TIME = "total_session_time"

    const val SUBSCRIPTION = "send_revenue_subscription"
    const val IAP_SUCCESS = "iap_success"

    const val SCHEMA_VERSION = "schema_version"
    const val USER_GROUP = "user_group"
    const val APP_NAME = "app_name"
    const val ADJUST_PREFIX = "adjust_prefix"
    const val GZC_PREFIX = "gzc_"

    const val APP_TAG = "app_tag"
    const val EVENT_COUNTER = "event_counter"
    const val LAST_SESSION_KEEP_ALIVE = "last_session_keep_alive"

    const val ADMOB = "Admob"
    const val APPLOVIN = "AppLovin"
    const val EXPERIENT_NAME = "experiment_name"
    const val VARIANT_NAME = "variant_name"

    /**
     * Fallback endpoints returned by EnvironmentEndpointProvider when the matching remote-config
     * value is empty.
     */
    const val DEFAULT_PROD_URL = "https://analytics-prod.example/v2/event"
    const val DEFAULT_TEST_URL = "https://analytics-test.example/adjust-callback-catcher-service/v2/event"
    const val LORMEREN_ANALYTICS_PROD_URL = "lormeren_analytics_url_prod"
    const val LORMEREN_ANALYTICS_TEST_URL = "lormeren_analytics_url_test"

    // Crashlytics constants
    const val EMPTY_PROD_ENDPOINT_CRASHLYTICS_LOG = "Production endpoint retrieved from Remote Config is empty."
    /**
     * The string templates pull in the default URLs at compile time, so changing a default URL
     * also changes these reported messages.
     */
    const val EMPTY_PROD_ENDPOINT_CRASHLYTICS_EXCEPTION = "Production endpoint is empty. Falling back to default value: $DEFAULT_PROD_URL"
    const val EMPTY_TEST_ENDPOINT_CRASHLYTICS_LOG = "Test endpoint retrieved from Remote Config is empty."
    const val EMPTY_TEST_ENDPOINT_CRASHLYTICS_EXCEPTION =
        "Test endpoint is empty. Falling back to default value: $DEFAULT_TEST_URL"

}
