/*
 * Checks how AppConfiguration is built, first from the bundled aeconfig and then from what the
 * server answers for APP_ENGINE. The served copy is saved, so the next AppConfiguration starts
 * from it. setUp starts the server, points the application at it, creates the engine and sets
 * attributesAvailable when the remote attributes event arrives. tearDown removes that observer and
 * stops the server. Helpers build a one-plug-in list and JSON bodies with a smartads banner
 * position, wrapped in the success envelope the server returns.
 */
package com.lormeren.appengine.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;


import org.robolectric.RuntimeEnvironment;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.RecordingPlugin;
import com.lormeren.appengine.StandInEnvironmentApplication;
import com.lormeren.appengine.Wait;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.utils.FileManager;
import com.lormeren.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInEnvironmentApplication.class)
public class AppConfigurationTest {

    private final StandInServer server = new StandInServer();
    /**
     * A one-element array so the anonymous observer can set it; tests poll it through Wait.
     */
    private final boolean[] attributesAvailable = {false};
    private final IEventObserver attributesObserver = new IEventObserver() {
        @Override
        public void notifyEvent(Event event) {
            attributesAvailable[0] = true;
        }
    };
    private RecordingPlugin plugin;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        StandInEnvironmentApplication.pointAt(server);
        AppEngine.create(RuntimeEnvironment.getApplication());
        EventDispatcher.getInstance().addObserver("AppEngineEvent_RemoteAttributesAvailable", attributesObserver);
        // The plug-in's log list is private to it and never read here; the tests only look at
        // setupWith.
        plugin = new RecordingPlugin("smartads", 1, "none", new ArrayList<String>());
    }

    @After
    public void tearDown() {
        EventDispatcher.getInstance().removeObserver("AppEngineEvent_RemoteAttributesAvailable", attributesObserver);
        server.stop();
    }

    @Test
    public void configurationComesFromAeconfigThenFromTheServer() throws Exception {
        // Served before setup, so the first load can get position top and KEEP_ALIVE_INTERVAL 7.
        server.serve("/config/APP_ENGINE/v1/", envelope(configWithPosition("top")))
                .serve("/config/REMOTE_CONFIG/v1/", "{\"callStatus\":{\"status\":\"SUCCESS_WITH_CONTENT\"},"
                        + "\"data\":[{\"key\":\"KEEP_ALIVE_INTERVAL\",\"value\":\"7\"}]}");
        AppEngine engine = AppEngine.instance();
        engine.setupWithPlugins(registered(plugin));
        AppConfiguration configuration = engine.getAppConfiguration();
        // Read straight after setupWithPlugins, before the main looper is pumped; lastValid still
        // gives bottom rather than the served top.
        assertEquals("bottom", position(configuration, true));
        assertNotNull(new JSONObject(configuration.configForPlugin("smartads", true).getAttributes().get("triggerPlacementMap")));

        // Waits for both setup and the attributes event, because the two loads finish separately.
        Wait.until(() -> plugin.setupWith != null && attributesAvailable[0]);
        // The plug-in is handed the same AppConfiguration object the engine exposes.
        assertSame(configuration, plugin.setupWith);
        // Served under the key KEEP_ALIVE_INTERVAL, yet found here through the lowercase key.
        assertEquals(Integer.valueOf(7), engine.getRemoteAttributes().getIntValue("keep_alive_interval"));

        // The next start reads the saved served configuration; once its load ends, the newly served one is current.
        server.serve("/config/APP_ENGINE/v1/", envelope(configWithPosition("center")));
        // A fresh AppConfiguration starts from the copy saved by the first load, which held top.
        final AppConfiguration restarted = new AppConfiguration();
        assertEquals("top", position(restarted, true));
        // Polls this object's own flag, which is set once its load of the newly served center has
        // ended.
        Wait.until(() -> restarted.remoteConfigurationLoadComplete);
        assertEquals("center", position(restarted, false));
    }

    @Test
    public void failedRemoteLoadFallsBackToSavedConfigurationAndDefaultAttributes() throws Exception {
        // Saves left as if an earlier run had received it; no path is served in this test, so the
        // remote load fails.
        FileManager.saveConfigurationFile(new JSONObject(configWithPosition("left")));
        AppEngine engine = AppEngine.instance();
        engine.setupWithPlugins(registered(plugin));

        Wait.until(() -> plugin.setupWith != null && attributesAvailable[0]);
        assertEquals("left", position(plugin.setupWith, false));
        // 25 comes back although no REMOTE_CONFIG answer was served.
        assertEquals(Integer.valueOf(25), engine.getRemoteAttributes().getIntValue("KEEP_ALIVE_INTERVAL"));
    }

    /**
     * With the restarted configuration, true gives top, the saved copy, and false after the load
     * gives center, the newly served one.
     */
    private static String position(AppConfiguration configuration, boolean lastValid) {
        return configuration.configForPlugin("smartads", lastValid).getAttributes().get("standardBannerDefaultPosition");
    }

    /**
     * Produces
     * {"plugins":[{"identifier":"smartads","config":{"standardBannerDefaultPosition":position}}]},
     * the shape the tests both serve and save.
     */
    private static String configWithPosition(String position) throws Exception {
        JSONObject smartads = new JSONObject().put("identifier", "smartads")
                .put("config", new JSONObject().put("standardBannerDefaultPosition", position));
        return new JSONObject().put("plugins", new JSONArray().put(smartads)).toString();
    }

    /**
     * The configuration is put in as a string, so it appears under data as an escaped JSON string,
     * not as a nested object.
     */
    private static String envelope(String configuration) throws Exception {
        return new JSONObject().put("callStatus", new JSONObject().put("status", "SUCCESS_WITH_CONTENT"))
                .put("data", configuration).toString();
    }

    private static RegisteredPlugins registered(IPlugin... plugins) {
        RegisteredPlugins registered = new RegisteredPlugins();
        // Copies into an ArrayList because the list from Arrays.asList cannot grow or shrink.
        registered.setRegisteredPlugins(new ArrayList<>(Arrays.asList(plugins)));
        return registered;
    }
}
