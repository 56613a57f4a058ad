/*
 * Starts the real application and UnityActivity, then fires triggers as Unity scripts do. It
 * checks that an ad trigger before SmartAds initializes is ignored and reported as a miss, and
 * that after initialization a LevelFinished both shows an interstitial and logs analytics events.
 * Events are collected by an observer on EventDispatcher and looked up by type with find;
 * Wait.until polls find until asynchronous work has posted them.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.Wait;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.example.UnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Unity app as it starts: CustomApplication's engine and plug-ins, driven by triggers as Unity's scripts do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class CustomApplicationTest {

    /**
     * A copy-on-write list lets find iterate while dispatcher callbacks add, with no locking.
     */
    private final List<Event> events = new CopyOnWriteArrayList<>();

    @Test
    public void runsATriggerOfEachPluginAndIgnoresAdTriggersBeforeSmartAdsInitializes() throws Exception {
        // LOGGED is static, so entries from earlier tests are cleared first.
        FirebaseAnalytics.LOGGED.clear();
        EventDispatcher.getInstance().addObserver(EventDispatcher.ALL_EVENTS, new IEventObserver() {
            @Override
            public void notifyEvent(Event event) {
                events.add(event);
            }
        });
        Robolectric.buildActivity(UnityActivity.class).setup();
        // Triggers are only fired once the application configuration is reported available.
        Wait.until(() -> find("AppEngineInternalEvent_AppConfigurationAvailable") != null);
        AppEngine engine = AppEngine.instance();

        engine.executeTrigger("MainMenuShown", null);
        // Before initialization, MainMenuShown produces both a TriggerIgnored event naming the
        // trigger and an ImpressionMiss with the not-initialized reason.
        assertEquals("MainMenuShown", find("SmartAdsEvent_TriggerIgnored").getAttributes().get("triggerName"));
        assertEquals("smartads_not_initialized", find("AdvertisingEvent_ImpressionMiss").getAttributes().get("reason"));

        engine.executeTrigger("SmartAds_Initialize", null);
        Wait.until(() -> find("SmartAdsEvent_SmartAdsInitialized") != null);
        Map<String, Object> analytics = new HashMap<>();
        analytics.put("analytics_event_name", "level_finished");
        // The analyticsbroker entry supplies the analytics event name, and level_finished is
        // expected among the logged names below.
        engine.executeTrigger("LevelFinished", new HashMap<String, Object>(Collections.singletonMap("analyticsbroker", analytics)));
        Wait.until(() -> find("SmartAdsEvent_OnAdPresentationFinished") != null);

        assertEquals(true, find("SmartAdsEvent_OnAdPresentationFinished").getAttributes().get("presentationSuccess"));
        List<String> tracked = new ArrayList<>();
        for (Pair<String, Bundle> logged : FirebaseAnalytics.LOGGED) {
            tracked.add(logged.first);
        }
        // The message argument prints every logged name when the check fails.
        assertTrue(tracked.toString(), tracked.contains("level_finished") && tracked.contains("ads_impression_interstitial"));
    }

    /**
     * Returns the first recorded event of the type, or null when none has arrived yet, which is
     * what the Wait.until calls poll for.
     */
    private Event find(String type) {
        for (Event event : events) {
            if (event.getType().equals(type)) {
                return event;
            }
        }
        return null;
    }
}
