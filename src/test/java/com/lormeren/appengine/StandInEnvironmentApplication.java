/*
 * Swaps in a wrapping Resources only after pointAt has stored a JSON string. The wrapper answers
 * openRawResource for the raw resource named environment with that string's UTF-8 bytes and passes
 * every other id to the real resources.
 */
package com.lormeren.appengine;

import android.app.Application;
import android.content.res.Resources;

import com.lormeren.standin.StandInServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test application whose raw `environment` file names the stand-in server given to pointAt, so the
 * engine's configuration, attributes and privacy requests reach that server.
 */
public class StandInEnvironmentApplication extends Application {

    /**
     * Null until pointAt runs; while null, getResources returns the real resources unchanged.
     */
    private static volatile String environment;

    public static void pointAt(StandInServer server) {
        environment = "{\"environment\":\"test\",\"remoteConfigurationHost\":\"" + server.getUrl()
                + "\",\"remoteAttributesHost\":\"" + server.getUrl()
                + "\",\"remotePrivacyConfigHost\":\"" + server.getUrl() + "\"}";
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Read once per call: the wrapper built here keeps this value, and a later pointAt only
        // affects later getResources calls.
        final String file = environment;
        if (file == null) {
            return resources;
        }
        return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                // Looks up the id of raw resource environment in this package on each call and
                // compares it with the requested id.
                if (id == getIdentifier("environment", "raw", getPackageName())) {
                    return new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8));
                }
                return super.openRawResource(id);
            }
        };
    }
}
