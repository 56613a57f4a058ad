/*
 * Drives AppEngine in Robolectric against a StandInServer that each test starts and tearDown
 * stops. The first test registers two RecordingPlugins that share one log. From that log it checks
 * the setup order, which plug-ins each trigger reaches, and the background and active calls that
 * follow activity lifecycle changes. The second test listens for the initialization event and
 * checks that a failed remote configuration fetch is posted exactly once. pointAt runs before
 * AppEngine.create, so the environment file the application serves already names this server when
 * the engine starts.
 */
package com.lormeren.appengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;

import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StandInEnvironmentApplication.class)
public class AppEngineTest {

    /**
     * JUnit builds one instance per test method, so each test gets its own server.
     */
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        // Runs after every test, including one whose assertions failed, so no server is left
        // running.
        server.stop();
    }

    @Test
    public void setsUpPluginsByPriorityRoutesTriggersAndReportsBackgroundAndForeground() throws Exception {
        server.start(0);
        StandInEnvironmentApplication.pointAt(server);
        AppEngine.create(RuntimeEnvironment.getApplication());
        AppEngine engine = AppEngine.instance();
        // Registers the engine for activity lifecycle callbacks; the activity checks in the last
        // block rely on it.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(engine);
        final List<String> log = new ArrayList<>();
        // Priorities 1 and 10: the expected setup order below is analyticsbroker first, then
        // smartads, so the higher value is set up first.
        final RecordingPlugin smartads = new RecordingPlugin("smartads", 1, "Smart_Default", log);
        final RecordingPlugin analytics = new RecordingPlugin("analyticsbroker", 10, "Analytics_Default", log);
        RegisteredPlugins registered = new RegisteredPlugins();
        registered.setRegisteredPlugins(Arrays.<IPlugin>asList(smartads, analytics));

        engine.setupWithPlugins(registered);
        // Setup finishes on the main looper, so Wait pumps it until smartads, the last plug-in in
        // that order, has received its configuration.
        Wait.until(() -> smartads.setupWith != null);
        assertEquals(Arrays.asList("analyticsbroker.setup", "smartads.setup"), log);

        log.clear();
        Map<String, Object> data = Collections.<String, Object>singletonMap("smartads", "x");
        engine.executeTrigger("MainMenuShown", data);      // configured in aeconfig for smartads only
        assertSame(data, smartads.lastData);
        engine.executeTrigger("Analytics_Default", null);  // a default trigger of analyticsbroker
        engine.executeTrigger("LevelFinished", null);      // configured for both
        engine.executeTrigger("Unknown", null);
        // Unknown reaches no plug-in, and LevelFinished reaches analyticsbroker before smartads,
        // the same priority order as setup.
        assertEquals(Arrays.asList("smartads.act MainMenuShown", "analyticsbroker.act Analytics_Default",
                "analyticsbroker.act LevelFinished", "smartads.act LevelFinished"), log);

        log.clear();
        // setup() takes a plain Activity through create, start and resume, after which the engine
        // reports it as its current activity.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), engine.getActivity());
        // Pausing and stopping, then restarting and resuming, gives one background call and one
        // active call per plug-in, each in priority order.
        controller.pause().stop();
        controller.restart().start().resume();
        assertEquals(Arrays.asList("analyticsbroker.background", "smartads.background",
                "analyticsbroker.active", "smartads.active"), log);
    }

    @Test
    public void aFailedRemoteConfigFetchIsPostedOnce() throws Exception {
        server.start(0);
        StandInEnvironmentApplication.pointAt(server);
        final List<Map<String, ?>> posted = new ArrayList<>();
        // Copies each event's attributes so the count and the isFetchSuccess flag can still be
        // read after the observer is removed.
        IEventObserver recorder = event -> posted.add(event.getAttributes());
        EventDispatcher.getInstance().addObserver("AppEngineEvent_FirebaseInitialized", recorder);
        try {
            AppEngine.create(RuntimeEnvironment.getApplication());
            // Runs the main looper's queued tasks so the failure event is delivered while the
            // observer is still registered.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Removing the observer in finally keeps it off the shared dispatcher even if create
            // throws, so later tests do not add to this list.
            EventDispatcher.getInstance().removeObserver("AppEngineEvent_FirebaseInitialized", recorder);
        }

        // The Remote Config stand-in cannot reach its backend, so the fetch fails.
        assertEquals(1, posted.size());
        assertEquals(false, posted.get(0).get("isFetchSuccess"));
    }
}
