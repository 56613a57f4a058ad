/*
 * Runs one Robolectric test in which a local server answers the remote config path with a single
 * key, the engine is created and set up against that server, and the key must stay unset until an
 * Activity is built and then appear while Wait.until polls.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.StandInEnvironmentApplication;
import com.lormeren.appengine.Wait;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** In a Unity app (its Application in com.unity3d.player), remote attributes load once the first activity is up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnityAppReadyTest.UnityApplication.class)
public class UnityAppReadyTest {

    public static class UnityApplication extends StandInEnvironmentApplication {
    }

    @Test
    public void remoteAttributesWaitForTheFirstActivity() throws Exception {
        // The reply carries a success status and one entry, LEVEL = "3", which is the value the
        // last step waits for.
        StandInServer server = new StandInServer().serve("/config/REMOTE_CONFIG/v1/",
                "{\"callStatus\":{\"status\":\"SUCCESS_WITH_CONTENT\"},\"data\":[{\"key\":\"LEVEL\",\"value\":\"3\"}]}").start(0);
        try {
            StandInEnvironmentApplication.pointAt(server);
            AppEngine.create(RuntimeEnvironment.getApplication());
            // Registered before any activity exists, so the engine receives the creation of the
            // one built below.
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppEngine.instance());
            AppEngine.instance().setupWithPlugins(new RegisteredPlugins());
            // Setup alone must not load: LEVEL is still null right after setupWithPlugins returns.
            assertNull(AppEngine.instance().getRemoteAttributes().getStringValue("LEVEL"));

            Robolectric.buildActivity(Activity.class).setup();
            // Polls because the load may finish after setup() returns; it passes only once LEVEL
            // reads "3".
            Wait.until(() -> "3".equals(AppEngine.instance().getRemoteAttributes().getStringValue("LEVEL")));
        } finally {
            // Stops the server even when the assertion or the wait fails.
            server.stop();
        }
    }
}
