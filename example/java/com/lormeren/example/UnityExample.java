package com.lormeren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.standin.StandInServer;
import com.unity3d.player.CustomApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plays Unity for the app engine, under Robolectric with CustomApplication (the application the
 * manifest names) as the app: it opens UnityActivity, which holds the two ad containers, executes
 * the triggers listed in -Dunity.triggers ("Name;Name{json data};...") in order through
 * AppEngine.instance().executeTrigger, as Unity's scripts do, and prints every event posted on the
 * EventDispatcher with its attributes. As the Unity host also does, an item "event:Name" or
 * "event:Name{json attributes}" is posted on the EventDispatcher instead, and the items "background"
 * and "foreground" move the app's activities to the background and back. An activity that the
 * program starts is printed and opened, as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CustomApplication.class)
public class UnityExample {

    private static final String TEXT = "{\"fontName\":\"none\",\"fontSize\":\"14\",\"fontColor\":\"#000000\",\"textAlignment\":\"CENTER\"}";

    /** The README's line: a trigger before initialization, then a banner, an interstitial with an analytics event, a rewarded and a native ad. */
    private static final String DEFAULT_TRIGGERS = "MainMenuShown;SmartAds_Initialize;MainMenuShown;"
            + "LevelFinished{\"analyticsbroker\":{\"analytics_event_name\":\"level_finished\",\"level\":\"3\"}};GameOver;"
            + "PauseScreenShown{\"smartads\":{\"native_ad_format\":{\"portrait\":{\"position\":{\"x\":\"0\",\"y\":\"0\"},"
            + "\"size\":{\"width\":\"320\",\"height\":\"250\"},\"design\":{}}},\"native_ad_theme\":{\"backgroundView\":{},"
            + "\"adAttributionView\":{},\"adIconView\":{},\"adTitleView\":{},\"adBodyView\":{},\"adImageView\":{},\"adButtonView\":{},"
            + "\"adAttributionText\":" + TEXT + ",\"adTitleText\":" + TEXT + ",\"adBodyText\":" + TEXT + ",\"adButtonText\":" + TEXT + "}}};"
            + "AnalyticsBroker_CheckDeferredDeeplink";

    private volatile long lastEvent = System.currentTimeMillis();

    /** UnityActivity first, then the activities opened for the program. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

    private static StandInServer server;

    /**
     * The configuration, attributes and privacy server that res/raw/environment names, serving the app's own raw
     * files and, when -Dunity.regulation names one, that file as the regulation configuration.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        String configuration = new String(Files.readAllBytes(new File("res/raw/aeconfig.json").toPath()), StandardCharsets.UTF_8);
        String attributes = new JSONObject(new String(Files.readAllBytes(new File("res/raw/remote_attributes.json").toPath()),
                StandardCharsets.UTF_8)).put("callStatus", new JSONObject().put("status", "SUCCESS_WITH_CONTENT")).toString();
        server = new StandInServer()
                .serve("/config/APP_ENGINE/v1/", new JSONObject().put("callStatus", new JSONObject().put("status", "SUCCESS_WITH_CONTENT"))
                        .put("data", configuration).toString())
                .serve("/config/REMOTE_CONFIG/v1/", attributes);
        if (System.getProperty("unity.regulation") != null) {
            server.serve("/mobile/regulation/2/", new File(System.getProperty("unity.regulation")));
        }
        server.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() throws Exception {
        EventDispatcher.getInstance().addObserver(EventDispatcher.ALL_EVENTS, new IEventObserver() {
            @Override
            public void notifyEvent(Event event) {
                lastEvent = System.currentTimeMillis();
                System.out.println("UNITY: event " + event.getType() + " " + new TreeMap<String, Object>(event.getAttributes()));
            }
        });
        activities.add(Robolectric.buildActivity(UnityActivity.class).setup());
        settle();

        for (String trigger : split(System.getProperty("unity.triggers", DEFAULT_TRIGGERS))) {
            int brace = trigger.indexOf('{');
            String name = (brace < 0 ? trigger : trigger.substring(0, brace)).trim();
            Map<String, Object> data = brace < 0 ? null : toMap(new JSONObject(trigger.substring(brace)));
            if (name.startsWith("event:")) {
                System.out.println("UNITY: post " + name.substring(6) + (brace < 0 ? "" : " " + trigger.substring(brace).trim()));
                EventDispatcher.getInstance().postEvent(name.substring(6), this, data);
            } else if (name.equals("background") || name.equals("foreground")) {
                System.out.println("UNITY: " + name);
                for (ActivityController<? extends Activity> activity : activities) {
                    if (name.equals("background")) {
                        activity.pause().stop();
                    } else {
                        activity.restart().resume();
                    }
                }
            } else {
                System.out.println("UNITY: trigger " + name + (brace < 0 ? "" : " " + trigger.substring(brace).trim()));
                AppEngine.instance().executeTrigger(name, data);
            }
            settle();
        }
    }

    /** Splits the list at each ';' outside the JSON data. */
    private static List<String> split(String triggers) {
        List<String> result = new ArrayList<String>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder current = new StringBuilder();
        for (char c : triggers.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '{') {
                depth++;
            } else if (!quoted && c == '}') {
                depth--;
            } else if (!quoted && depth == 0 && c == ';') {
                if (current.toString().trim().length() > 0) {
                    result.add(current.toString());
                }
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        if (current.toString().trim().length() > 0) {
            result.add(current.toString());
        }
        return result;
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toValue(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** Runs the main thread until no event has come for two seconds (at most 20 s), opening the activities started meanwhile. */
    private void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        lastEvent = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - lastEvent < 2000) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                ActivityController<? extends Activity> opened = AirExample.openActivity("UNITY", started);
                if (opened != null) {
                    activities.add(opened);
                }
                lastEvent = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
