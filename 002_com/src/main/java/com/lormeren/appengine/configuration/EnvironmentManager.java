/*
 * Tells which environment the app runs against and the hosts of the configuration, attributes and
 * privacy services. Both come from the app's environment file (FileManager
 * .readEnvironmentConfigurationFile): {"environment": "production" | "test",
 * "remoteConfigurationHost": ..., "remoteAttributesHost": ..., "remotePrivacyConfigHost": ...}.
 * Without the file the environment is production; a host the file does not name is the default
 * host of the environment.
 */
package com.lormeren.appengine.configuration;

import com.lormeren.appengine.utils.FileManager;

import org.json.JSONObject;

public class EnvironmentManager {

    public enum Environment {
        EnvironmentProduction,
        EnvironmentTest
    }

    private static final String DEFAULT_PRODUCTION_HOST = "https://services.example";
    private static final String DEFAULT_TEST_HOST = "https://services-test.example";

    public static Environment currentEnvironment() {
        JSONObject file = FileManager.readEnvironmentConfigurationFile();
        if (file == null || "production".equalsIgnoreCase(file.optString("environment", "production"))) {
            return Environment.EnvironmentProduction;
        }
        return Environment.EnvironmentTest;
    }

    public static String remoteConfigurationHost() {
        return host("remoteConfigurationHost");
    }

    public static String remoteAttributesHost() {
        return host("remoteAttributesHost");
    }

    public static String remotePrivacyConfigHost() {
        return host("remotePrivacyConfigHost");
    }

    private static String host(String key) {
        String defaultHost = currentEnvironment() == Environment.EnvironmentProduction ? DEFAULT_PRODUCTION_HOST : DEFAULT_TEST_HOST;
        JSONObject file = FileManager.readEnvironmentConfigurationFile();
        return file == null ? defaultHost : file.optString(key, defaultHost);
    }
}
