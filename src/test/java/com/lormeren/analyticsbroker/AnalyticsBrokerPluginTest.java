/*
 * Runs AnalyticsBrokerPlugin inside a real AppEngine under Robolectric. It checks what reaches the
 * static lists that record Adjust, Firebase Analytics and Firebase Performance calls, and the
 * Facebook lines that ShadowLog holds. Each test calls start, which saves a configuration,
 * registers the plug-in and waits for the engine and privacy setup, and then fires triggers or
 * events. The records and the privacy state are static, so setUp resets them and tearDown removes
 * both the recorder and the plug-in from every observed type.
 */
package com.lormeren.analyticsbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.Wait;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.appengine.privacymanager.PermissionSource;
import com.lormeren.appengine.privacymanager.PrivacyManager;
import com.lormeren.appengine.privacymanager.jsonmodel.Permission;
import com.lormeren.appengine.privacymanager.jsonmodel.PermissionGroup;
import com.lormeren.appengine.utils.FileManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The analytics broker as the engine runs it: set up from a configuration, acting on triggers and events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsBrokerPluginTest {

    /**
     * org.json accepts the single quotes. With session_timeout '0', every stop ends the session.
     * The eventTokens map event names to Adjust tokens: lvl gives t1, its lvl__adjust companion
     * gives t2, and iap_success gives t5.
     */
    private static final String CONFIG = "{'plugins':[{'identifier':'analyticsbroker',"
            + "'triggers':['level_up','iap_success','PrivacyEvent_PrivacyCenterAdjuster'],"
            + "'config':{'appName':'Example','schema_version':'2','session_timeout':'0','session_keep_alive_interval':'60',"
            + "'adjust':{'enabled':true,'environment':'sandbox','eventTokens':{'lvl':'t1','lvl__adjust':'t2',"
            + "'session_start':'t3','session_break':'t4','iap_success':'t5','ads_impression_native':'t6','sub':'t7'}},"
            + "'firebase':{'enabled':true},'facebook':{'enabled':true}}}]}";
    /**
     * The event types the recorder observes. tearDown also detaches the plug-in from each of them.
     */
    private static final String[] OBSERVED = {"AdvertisingEvent_Click", "AdvertisingEvent_Impression",
            "AdvertisingEvent_ImpressionMiss", "AdvertisingEvent_RequestTimeout", "AdvertisingEvent_RewardedVideoStart",
            "AdvertisingEvent_RewardedVideoEnd", "AdvertisingEvent_RewardedVideoQuit", "AdvertisingEvent_RewardedVideoClick",
            "AppEngineEvent_RemoteAttributesAvailable", "PrivacyEvent_ConsentChanged", "AdvertisingEvent_AdRevenue",
            "AnalyticsBrokerEvent_CheckDeferredDeeplinkResponse", "AppEngineInternalEvent_AppConfigurationAvailable"};

    /**
     * Filled by the recorder. The has method and the deferred-deeplink test read it.
     */
    private final List<Event> posted = new ArrayList<>();
    private final IEventObserver recorder = new IEventObserver() {
        @Override
        public void notifyEvent(Event event) {
            posted.add(event);
        }
    };
    private AnalyticsBrokerPlugin plugin;

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests recorded in the shared static lists.
        Adjust.SENT.clear();
        Adjust.DEEPLINKS.clear();
        FirebaseAnalytics.LOGGED.clear();
        FirebasePerformance.TRACES.clear();
        // Restores full consent, which the consent test changes. Clearing the current config lets
        // start's wait detect the configuration this run applies.
        PrivacyManager.INSTANCE.updatePermissions(group(Permission.ON), PermissionSource.USER_CONSENT);
        PrivacyManager.INSTANCE.setCurrentConfig(null);
        for (String type : OBSERVED) {
            EventDispatcher.getInstance().addObserver(type, recorder);
        }
    }

    @After
    public void tearDown() {
        for (String type : OBSERVED) {
            EventDispatcher.getInstance().removeObserver(type, recorder);
            EventDispatcher.getInstance().removeObserver(type, plugin);
        }
    }

    private void start() throws Exception {
        start(CONFIG);
    }

    private void start(String config) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The configuration file is saved before setupWithPlugins, and the engine is registered
        // for activity callbacks before any activity exists, so the session tests see every
        // lifecycle step.
        AppEngine.create(app);
        FileManager.saveConfigurationFile(new JSONObject(config));
        app.registerActivityLifecycleCallbacks(AppEngine.instance());
        plugin = new AnalyticsBrokerPlugin();
        RegisteredPlugins registered = new RegisteredPlugins();
        registered.setRegisteredPlugins(Collections.<IPlugin>singletonList(plugin));
        AppEngine.instance().setupWithPlugins(registered);
        // Set up, and the privacy flow has applied its configuration.
        Wait.until(() -> has("AppEngineInternalEvent_AppConfigurationAvailable") && PrivacyManager.INSTANCE.getCurrentConfig() != null);
    }

    private void consent(Permission analytics) {
        // Changes only the analytics permission, then posts ConsentChanged so the plug-in acts on
        // the new permissions.
        PrivacyManager.INSTANCE.updatePermissions(group(analytics), PermissionSource.USER_CONSENT);
        EventDispatcher.getInstance().postEvent("PrivacyEvent_ConsentChanged", this);
    }

    @Test
    public void triggerDataBecomesACountedEventOnEachTracker() throws Exception {
        start();
        // start has already sent session_start, so it is cleared before counting.
        Adjust.SENT.clear();
        AppEngine.instance().executeTrigger("level_up", data("analytics_event_name", "lvl", "score", 3));
        AppEngine.instance().executeTrigger("level_up", data("analytics_event_name", "lvl", "score", 4));

        // Each level_up sends the lvl event and its lvl__adjust companion, so four entries result
        // and indices 2 and 3 belong to the second trigger.
        assertEquals(4, Adjust.SENT.size());
        AdjustEvent main = (AdjustEvent) Adjust.SENT.get(2);
        AdjustEvent special = (AdjustEvent) Adjust.SENT.get(3);
        assertEquals("t1", main.getEventToken());
        assertEquals("lvl__adjust", special.getEventName());
        assertEquals("t2", special.getEventToken());
        // Adjust parameters carry the gzc_ prefix and Firebase parameters have none. The counter
        // reads 2 on the second lvl.
        assertEquals(map("gzc_score", "4", "gzc_event_counter", "2"), main.getCallbackParameters());
        Pair<String, Bundle> firebase = last(FirebaseAnalytics.LOGGED);
        assertEquals("lvl", firebase.first);
        assertEquals("4", firebase.second.getString("score"));
        assertEquals("2", firebase.second.getString("event_counter"));
        assertEquals("Example", Adjust.GLOBAL_CALLBACK_PARAMETERS.get("gzcs_app_name"));
        assertEquals("2", Adjust.GLOBAL_CALLBACK_PARAMETERS.get("gzcs_schema_version"));
    }

    @Test
    public void consentWithoutAnalyticsRefusesTriggersUntilConsentAllowsThem() throws Exception {
        start();
        // With analytics OFF, neither Adjust nor Firebase receives the trigger.
        consent(Permission.OFF);
        Adjust.SENT.clear();
        FirebaseAnalytics.LOGGED.clear();
        AppEngine.instance().executeTrigger("level_up", data("analytics_event_name", "lvl"));
        assertTrue(Adjust.SENT.isEmpty());
        assertTrue(FirebaseAnalytics.LOGGED.isEmpty());

        consent(Permission.ON);
        AppEngine.instance().executeTrigger("level_up", data("analytics_event_name", "lvl"));
        assertEquals("lvl", ((AdjustEvent) Adjust.SENT.get(0)).getEventName());
        assertEquals("lvl", last(FirebaseAnalytics.LOGGED).first);

        // SAFE also keeps the trigger from Adjust.
        consent(Permission.SAFE);
        Adjust.SENT.clear();
        AppEngine.instance().executeTrigger("level_up", data("analytics_event_name", "lvl"));
        assertTrue(Adjust.SENT.isEmpty());
    }

    @Test
    public void sessionStartsAndBreaksAcrossBackgroundAndForeground() throws Exception {
        start();
        // The first entry after start is session_start, with a total session time of 0 and session
        // number 1.
        AdjustEvent first = (AdjustEvent) Adjust.SENT.get(0);
        assertEquals("session_start", first.getEventName());
        assertEquals("0", first.getCallbackParameters().get("gzc_total_session_time"));
        assertEquals("1", Adjust.GLOBAL_CALLBACK_PARAMETERS.get("gzcs_session_number"));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("example://level/3"));
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class, link).setup();
        // The VIEW intent that launches the activity is passed to Adjust as a deep link during
        // setup.
        assertEquals("example://level/3", Adjust.DEEPLINKS.get(0).getUrl().toString());
        // Stopping with a timeout of 0 sends session_break. In the first session its session time
        // equals its total time.
        activity.pause().stop();
        Map<String, String> sessionBreak = ((AdjustEvent) last(Adjust.SENT)).getCallbackParameters();
        assertEquals("session_break", ((AdjustEvent) last(Adjust.SENT)).getEventName());
        assertEquals(sessionBreak.get("gzc_total_session_time"), sessionBreak.get("gzc_session_time"));

        // Starting again opens session 2, which carries the total from the break.
        activity.start();
        AdjustEvent second = (AdjustEvent) last(Adjust.SENT);
        assertEquals("session_start", second.getEventName());
        assertEquals(sessionBreak.get("gzc_total_session_time"), second.getCallbackParameters().get("gzc_total_session_time"));
        assertEquals("2", Adjust.GLOBAL_CALLBACK_PARAMETERS.get("gzcs_session_number"));
    }

    @Test
    public void sessionContinuesWhenBackWithinItsTimeout() throws Exception {
        // With a 30 timeout, an immediate return opens no new session: the last entry stays
        // session_break and the number stays 1.
        start(CONFIG.replace("'session_timeout':'0'", "'session_timeout':'30'"));
        Robolectric.buildActivity(Activity.class).setup().pause().stop().start();
        assertEquals("session_break", ((AdjustEvent) last(Adjust.SENT)).getEventName());
        assertEquals("1", Adjust.GLOBAL_CALLBACK_PARAMETERS.get("gzcs_session_number"));
    }

    @Test
    public void adEventsBecomeAdsEventsAndAdRevenueOnEachTracker() throws Exception {
        start();
        Map<String, Object> impression = new HashMap<>();
        impression.put("ad_format", "native_ad");
        // A null network reaches Firebase as "bi_null". The ad_format native_ad maps to
        // ads_impression_native, which has token t6.
        impression.put("network", null);
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_Impression", this, impression);
        Pair<String, Bundle> firebase = last(FirebaseAnalytics.LOGGED);
        assertEquals("ads_impression_native", firebase.first);
        assertEquals("bi_null", firebase.second.getString("network"));
        assertEquals("1", firebase.second.getString("event_counter"));
        assertEquals("t6", ((AdjustEvent) last(Adjust.SENT)).getEventToken());

        // Clearing the log makes the first AppEventsLogger line the one produced by this revenue
        // event.
        ShadowLog.clear();
        // data(null, ...) gives the attributes bare, as the event needs. AppLovin maps to the
        // source applovin_max_sdk, Unity becomes the lowercase ad_source unity, and INTER becomes
        // ad_type interstitial.
        EventDispatcher.getInstance().postEvent("AdvertisingEvent_AdRevenue", this, data(null, "sdkName", "AppLovin",
                "networkName", "Unity", "adUnitId", "u1", "adFormat", "INTER", "revenue", 0.002, "placement", "p"));
        AdjustAdRevenue adRevenue = (AdjustAdRevenue) last(Adjust.SENT);
        assertEquals("applovin_max_sdk", adRevenue.getSource());
        assertEquals(0.002, adRevenue.getRevenue(), 0);
        firebase = last(FirebaseAnalytics.LOGGED);
        assertEquals("ad_impression", firebase.first);
        assertEquals("unity", firebase.second.getString("ad_source"));
        assertEquals(0.002, firebase.second.getDouble("value"), 0);
        String facebook = ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg;
        assertTrue(facebook, facebook.startsWith("AdImpression valueToSum=0.002") && facebook.contains("ad_type=interstitial"));
    }

    @Test
    public void revenueTriggersAndPublicCallsReachAdjust() throws Exception {
        start();
        Adjust.SENT.clear();
        // The price String 4.99 becomes the revenue and transaction_id becomes the order id.
        AppEngine.instance().executeTrigger("iap_success", data("price", "4.99", "currency", "USD", "transaction_id", "o1"));
        AdjustEvent iap = (AdjustEvent) Adjust.SENT.get(0);
        assertEquals("t5", iap.getEventToken());
        assertEquals(4.99, iap.getRevenue(), 0);
        assertEquals("o1", iap.getOrderId());

        // The subscription is recorded with price 499 from "4.99" and is followed by the 'sub'
        // event with token t7, so the subscription is entry 1 and the event entry 2. An empty
        // price gives 0.
        plugin.sharedInstance().sendRevenueSubscription("4.99", "USD", "gold", "o2", "sig", "tok", "1700", "BR", "sub");
        AdjustPlayStoreSubscription subscription = (AdjustPlayStoreSubscription) Adjust.SENT.get(1);
        assertEquals(499, subscription.getPrice());
        assertEquals("tok", subscription.getPurchaseToken());
        assertEquals("t7", ((AdjustEvent) Adjust.SENT.get(2)).getEventToken());
        plugin.sharedInstance().sendRevenueSubscription("", "USD", "gold", "o4", "sig", "tok", "1700", "BR", "sub");
        assertEquals(0, ((AdjustPlayStoreSubscription) Adjust.SENT.get(3)).getPrice());

        plugin.sendRevenueIap("1.5", "EUR", "o3", "iap_success");
        assertEquals(1.5, ((AdjustEvent) last(Adjust.SENT)).getRevenue(), 0);
        // A trigger with no data still sends the event, with revenue 0.
        AppEngine.instance().executeTrigger("iap_success", null);
        assertEquals(0, ((AdjustEvent) last(Adjust.SENT)).getRevenue(), 0);
        plugin.sendDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("example://shop")), RuntimeEnvironment.getApplication());
        assertEquals("example://shop", last(Adjust.DEEPLINKS).getUrl().toString());
    }

    @Test
    public void userPropertiesPrivacyAdjusterTracesAndDeferredDeeplink() throws Exception {
        start();
        // User properties become global Adjust parameters with the gzcs_ prefix. The remove
        // event_type deletes them again.
        AppEngine.instance().executeTrigger("set_user_properties", data("level", 5));
        assertEquals("5", Adjust.GLOBAL_CALLBACK_PARAMETERS.get("gzcs_level"));
        AppEngine.instance().executeTrigger("set_user_properties", data("event_type", "remove", "level", ""));
        assertTrue(!Adjust.GLOBAL_CALLBACK_PARAMETERS.containsKey("gzcs_level"));

        // eea 1 is passed through under google_dma with the other three options fixed. With no
        // data, eea becomes 0.
        AppEngine.instance().executeTrigger("PrivacyEvent_PrivacyCenterAdjuster", data("eea", "1"));
        AdjustThirdPartySharing sharing = (AdjustThirdPartySharing) last(Adjust.SENT);
        assertEquals(map("eea", "1", "ad_personalization", "1", "ad_user_data", "1", "npa", "0"),
                sharing.getGranularOptions().get("google_dma"));
        AppEngine.instance().executeTrigger("PrivacyEvent_PrivacyCenterAdjuster", null);
        assertEquals(map("eea", "0", "ad_personalization", "1", "ad_user_data", "1", "npa", "0"),
                ((AdjustThirdPartySharing) last(Adjust.SENT)).getGranularOptions().get("google_dma"));

        // A start without data creates no trace, so entry 0 is the load trace. Attributes given at
        // start and at stop are merged.
        AppEngine.instance().executeTrigger("perform_trace_start", null);
        AppEngine.instance().executeTrigger("perform_trace_start", data("name", "load", "scene", "menu"));
        AppEngine.instance().executeTrigger("perform_trace_stop", data("name", "load", "result", "ok"));
        Trace trace = FirebasePerformance.TRACES.get(0);
        assertEquals("load", trace.getName());
        assertTrue(trace.isStopped());
        assertEquals(map("scene", "menu", "result", "ok"), trace.getAttributes());

        // The response is the last event posted and holds an empty string for each of the three
        // trackers.
        AppEngine.instance().executeTrigger("AnalyticsBroker_CheckDeferredDeeplink", null);
        Event response = posted.get(posted.size() - 1);
        assertEquals("AnalyticsBrokerEvent_CheckDeferredDeeplinkResponse", response.getType());
        assertEquals(map("adjust", "", "firebase", "", "facebook", ""), new HashMap<>(response.getAttributes()));
    }

    @Test
    public void aTraceAttributeWithoutValueIsLeftOut() throws Exception {
        start();
        // The slot attribute has a null value, so only the stop's result attribute remains.
        AppEngine.instance().executeTrigger("perform_trace_start", data("name", "save", "slot", null));
        AppEngine.instance().executeTrigger("perform_trace_stop", data("name", "save", "result", "ok"));
        Trace trace = FirebasePerformance.TRACES.get(0);
        assertTrue(trace.isStopped());
        assertEquals(map("result", "ok"), trace.getAttributes());
    }

    @Test
    public void keepAliveIsSentAfterItsIntervalWithoutEvents() throws Exception {
        start();
        // Twenty-five minutes of main-looper time with no events is enough for keep_alive to be
        // logged, given session_keep_alive_interval 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        assertEquals("keep_alive", last(FirebaseAnalytics.LOGGED).first);
    }

    private boolean has(String type) {
        for (Event event : posted) {
            if (event.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the analytics permission varies; the other three are always ON.
     */
    private static PermissionGroup group(Permission analytics) {
        return new PermissionGroup(analytics, Permission.ON, Permission.ON, Permission.ON);
    }

    /**
     * Fails on an empty list, so tests call it only after something has been recorded.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /** Trigger data: the values given, under the plug-in's identifier (or bare, when the first is null). */
    private static Map<String, Object> data(Object... keysAndValues) {
        // An odd count means a leading marker that is skipped, and the map is then returned bare.
        // For example, data("a", 1) gives {analyticsbroker={a=1}}, and data(null, "a", 1) gives
        // {a=1}.
        int from = keysAndValues.length % 2;
        Map<String, Object> values = new HashMap<>();
        for (int i = from; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        if (from == 1) {
            return values;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("analyticsbroker", values);
        return data;
    }

    private static Map<String, String> map(String... keysAndValues) {
        // Keeps insertion order for readable failures; equality with other maps does not depend on
        // order.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
