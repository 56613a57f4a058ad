package com.lormeren.smartads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.StandInEnvironmentApplication;
import com.lormeren.appengine.Wait;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.FileManager;
import com.lormeren.smartads.adloader.impl.regularAdLoader.RegularAdLoader;
import com.lormeren.smartads.adloader.interceptor.InterceptableAdLoader;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SmartAdsPlugin as the engine joins it: set up from the app configuration (aeconfig, plus a
 * "BonusShown" trigger mapped to the placement "bonus"), triggers executed through the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInEnvironmentApplication.class)
public class SmartAdsPluginTest {

    /**
     * Only events with these names are recorded; any other event the plugin sends is never seen by
     * the tests.
     */
    private static final String[] EVENTS = {"SmartAdsEvent_SmartAdsInitialized", "SmartAdsEvent_TriggerIgnored",
            "SmartAdsEvent_WillPresentAd", "AdvertisingEvent_ImpressionMiss", "SmartAdsEvent_RewardedVideoAvailability",
            "SmartAdsEvent_NativeAdAvailability"};

    private final StandInServer server = new StandInServer();
    /**
     * Filled by the recorder below and read through eventsNamed, which scans a copy.
     */
    private final List<Event> events = new ArrayList<>();
    private final IEventObserver recorder = new IEventObserver() {
        @Override
        public void notifyEvent(Event event) {
            events.add(event);
        }
    };
    private AppEngine engine;
    private ActivityController<Activity> activityController;

    @Before
    public void setUp() throws Exception {
        server.start(0);
        StandInEnvironmentApplication.pointAt(server);
        // Clears the singleton so the wait at the end of setUp only passes once this test's setup
        // has created a new one.
        AdTypeManager.Companion.setInstance(null);
        AppEngine.create(RuntimeEnvironment.getApplication());
        engine = AppEngine.instance();
        // The engine then hears this activity's lifecycle, which the pause and resume test needs.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(engine);
        activityController = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = activityController.get();
        FrameLayout root = new FrameLayout(activity);
        for (int id : new int[]{R.id.ad_container, R.id.native_ad_container}) {
            FrameLayout container = new FrameLayout(activity);
            container.setId(id);
            root.addView(container);
        }
        activity.setContentView(root);

        // The first plugin entry of the raw aeconfig is taken as SmartAds; BonusShown is added to
        // its triggers and mapped to the placement "bonus", and the result is saved before the
        // engine is set up.
        JSONObject configuration = new JSONObject(FileManager.readFileFromRawResources("aeconfig"));
        JSONObject smartads = configuration.getJSONArray("plugins").getJSONObject(0);
        smartads.getJSONArray("triggers").put("BonusShown");
        smartads.getJSONObject("config").getJSONObject("triggerPlacementMap")
                .put("BonusShown", new JSONObject().put("placement", "bonus"));
        FileManager.saveConfigurationFile(configuration);

        for (String name : EVENTS) {
            EventDispatcher.getInstance().addObserver(name, recorder);
        }
        RegisteredPlugins registered = new RegisteredPlugins();
        registered.setRegisteredPlugins(Collections.<IPlugin>singletonList(
                new SmartAdsPlugin(R.id.ad_container, R.id.native_ad_container)));
        engine.setupWithPlugins(registered);
        // Setup completes asynchronously; the tests start only once AdTypeManager exists.
        Wait.until(() -> AdTypeManager.Companion.getInstance() != null);
    }

    @After
    public void tearDown() {
        for (String name : EVENTS) {
            EventDispatcher.getInstance().removeObserver(name, recorder);
        }
        server.stop();
    }

    /**
     * Tests that expect ads call this first, since the engine's setup alone does not initialize
     * SmartAds.
     */
    private void initialize() throws Exception {
        engine.executeTrigger("SmartAds_Initialize", new HashMap<String, Object>());
        Wait.until(() -> !eventsNamed("SmartAdsEvent_SmartAdsInitialized").isEmpty());
    }

    private List<Map<String, Object>> eventsNamed(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Scans a copy, so events added by the recorder during the scan do not disturb the loop.
        for (Event event : new ArrayList<>(events)) {
            if (event.getType().equals(name)) {
                found.add(event.getAttributes());
            }
        }
        return found;
    }

    /**
     * Clears the recorded events, runs the trigger with no parameters, calls Wait.until with a
     * condition that is already true, and returns the first ignored event's attributes, or null
     * when the trigger was not ignored.
     */
    private Map<String, Object> trigger(String name) throws Exception {
        events.clear();
        engine.executeTrigger(name, new HashMap<String, Object>());
        Wait.until(() -> true);
        List<Map<String, Object>> ignored = eventsNamed("SmartAdsEvent_TriggerIgnored");
        return ignored.isEmpty() ? null : ignored.get(0);
    }

    @Test
    public void triggerBeforeInitializationIsIgnoredWithItsReasonAndAnImpressionMiss() throws Exception {
        // Without initialize the trigger is ignored with a reason, and an impression miss is also
        // reported for the interstitial placement.
        Map<String, Object> ignored = trigger("LevelFinished");

        assertEquals("LevelFinished", ignored.get("triggerName"));
        assertEquals("SmartAds initialization was not requested.", ignored.get("reason"));
        Map<String, Object> miss = eventsNamed("AdvertisingEvent_ImpressionMiss").get(0);
        assertEquals("smartads_not_initialized", miss.get("reason"));
        assertEquals("interstitial", miss.get("placement"));
    }

    @Test
    public void rawConfigurationGivesThePlacementsOfTheMappedTriggers() throws Exception {
        initialize();

        for (String name : new String[]{"MainMenuShown", "GameOver", "PauseScreenShown"}) {
            // The trigger name is the failure message, so a failure shows which trigger was
            // ignored.
            assertEquals(name, null, trigger(name));
        }
        assertEquals(null, trigger("LevelFinished"));
        Map<String, Object> willPresent = eventsNamed("SmartAdsEvent_WillPresentAd").get(0);
        assertEquals("interstitial", willPresent.get("adPlacement"));
        assertEquals("interstitial", willPresent.get("adFormat"));
    }

    @Test
    public void availabilityChecksAnswerThroughEvents() throws Exception {
        initialize();

        // Only the type of isAdReady is checked, not its value.
        trigger("CheckRewardedVideoAvailability");
        assertTrue(eventsNamed("SmartAdsEvent_RewardedVideoAvailability").get(0).get("isAdReady") instanceof Boolean);
        trigger("CheckNativeAdAvailability");
        List<Map<String, Object>> answers = eventsNamed("SmartAdsEvent_NativeAdAvailability");
        assertEquals("CheckNativeAdAvailability", answers.get(answers.size() - 1).get("triggerName"));
    }

    @Test
    public void backgroundPausesTheAdLoadersAndForegroundResumesThem() throws Exception {
        initialize();
        // The rewarded controller's loader wraps a RegularAdLoader, whose state name is what the
        // checks read.
        InterceptableAdLoader rewarded = (InterceptableAdLoader) AdTypeManager.Companion.getInstance()
                .getRewardedController().getLoader();
        RegularAdLoader loader = (RegularAdLoader) rewarded.getRealLoader();

        // Stopping the activity must put the loader in a state whose name contains Paused, and
        // bringing it back must leave that state.
        activityController.pause().stop();
        assertTrue(loader.getCurrentState().getName(), loader.getCurrentState().getName().contains("Paused"));
        activityController.restart().start().resume();

        assertFalse(loader.getCurrentState().getName(), loader.getCurrentState().getName().contains("Paused"));
    }

    @Test
    public void unknownPlacementIsIgnored() throws Exception {
        initialize();

        Map<String, Object> ignored = trigger("BonusShown");

        // "bonus" is mapped from BonusShown but is not a placement of the raw ad configuration, so
        // the trigger is ignored with this reason and no ad is presented.
        assertEquals("Unknown type is destroyed.", ignored.get("reason"));
        assertTrue(eventsNamed("SmartAdsEvent_WillPresentAd").isEmpty());
    }

    @Test
    public void initializeAgainAfterDestroyWithoutParameters() throws Exception {
        initialize();
        // Destroy without parameters followed by a new initialize must bring back the interstitial
        // for LevelFinished.
        trigger("SmartAds_Destroy");

        initialize();

        assertEquals(null, trigger("LevelFinished"));
        assertEquals("interstitial", eventsNamed("SmartAdsEvent_WillPresentAd").get(0).get("adPlacement"));
    }

    @Test
    public void initializeAgainAfterDestroyingEveryAdType() throws Exception {
        initialize();
        Map<String, Object> allTypes = new HashMap<>();
        // The destroy parameters list every ad type under the smartads key.
        allTypes.put("smartads", Arrays.asList("standard", "interstitial", "rewarded", "native_ad"));
        events.clear();
        engine.executeTrigger("SmartAds_Destroy", allTypes);

        initialize();

        assertEquals(null, trigger("LevelFinished"));
        assertEquals("interstitial", eventsNamed("SmartAdsEvent_WillPresentAd").get(0).get("adPlacement"));
    }

    @Test
    public void aMalformedTriggerPlacementMapStillLetsSmartAdsInitialize() throws Exception {
        // The map is replaced by a truncated JSON string. The plugin is then set up and triggered
        // directly, outside the engine, and must still send the initialized event.
        JSONObject configuration = new JSONObject(FileManager.readFileFromRawResources("aeconfig"));
        configuration.getJSONArray("plugins").getJSONObject(0).getJSONObject("config")
                .put("triggerPlacementMap", "{\"LevelFinished\":");
        FileManager.saveConfigurationFile(configuration);
        SmartAdsPlugin plugin = new SmartAdsPlugin(R.id.ad_container, R.id.native_ad_container);
        plugin.setup(new AppConfiguration());

        events.clear();
        plugin.act(new Trigger("SmartAds_Initialize"), new HashMap<String, Object>());

        Wait.until(() -> !eventsNamed("SmartAdsEvent_SmartAdsInitialized").isEmpty());
    }

    @Test
    public void savedConfigurationWinsOverTheRawOne() throws Exception {
        // Renames the phone configuration's first fullscreen placement to "bonus" and stores it in
        // default preferences under the saved-configuration key. BonusShown then presents with
        // placement bonus while LevelFinished is ignored, which shows the saved copy replaced the
        // raw one.
        JSONObject saved = new JSONObject(FileManager.readFileFromRawResources("smart_ads_phone"));
        JSONArray placements = saved.getJSONObject("fullscreen").getJSONArray("placements");
        placements.getJSONObject(0).put("name", "bonus");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ARSavedJsonStringKey-release", saved.toString()).commit();

        initialize();

        assertEquals(null, trigger("BonusShown"));
        assertEquals("bonus", eventsNamed("SmartAdsEvent_WillPresentAd").get(0).get("adPlacement"));
        assertEquals("Unknown type is destroyed.", trigger("LevelFinished").get("reason"));
    }
}
