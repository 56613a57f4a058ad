/*
 * Drives the SmartAds ad formats end to end the way game scripts do. Each test registers
 * SmartAdsPlugin with AppEngine and fires the initialize trigger. It then fires named triggers
 * that the plug-in maps to banner, interstitial, rewarded or native actions, and checks the views
 * placed in the two containers and the events published on EventDispatcher. Setup starts a local
 * StandInServer, points the application at it, creates the engine and an activity holding both
 * containers, and subscribes a recorder to every event. tearDown undoes this and clears the shared
 * manager and the preloaders so no ad or instance leaks into the next test.
 */
package com.lormeren.smartads.adtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.google.android.ads.googlebannerrefresh.BannerRefreshView;
import com.google.android.gms.ads.interstitial.InterstitialAdPreloader;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAdPreloader;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.StandInEnvironmentApplication;
import com.lormeren.appengine.Wait;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.RegisteredPlugins;
import com.lormeren.smartads.R;
import com.lormeren.smartads.SmartAdsPlugin;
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
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The ad formats as a Unity game drives them: SmartAdsPlugin's mapped triggers (aeconfig) on an
 * activity holding the two containers, with the ad SDK stand-ins answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInEnvironmentApplication.class)
public class AdTypesThroughPluginTest {

    private final StandInServer server = new StandInServer();
    /**
     * Written to by dispatcher callbacks and read by Wait.until polling. named and
     * typesStartingWith lock the list itself while iterating, as Collections.synchronizedList
     * requires when other threads may add.
     */
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Held in a field so tearDown removes the very object that was added; evaluating events::add
     * again there could yield a different observer object.
     */
    private final IEventObserver recorder = events::add;
    private Activity activity;

    @Before
    public void openActivityWithContainers() throws Exception {
        server.start(0);
        StandInEnvironmentApplication.pointAt(server);
        AppEngine.create(RuntimeEnvironment.getApplication());
        // Registered before the activity is built, so AppEngine receives this activity's lifecycle
        // callbacks from creation on.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(AppEngine.instance());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both containers fill a FrameLayout root, so their layout params are
        // FrameLayout.LayoutParams, and the banner test can cast them to read the gravity the
        // plug-in sets.
        FrameLayout root = new FrameLayout(activity);
        for (int id : new int[] {R.id.ad_container, R.id.native_ad_container}) {
            FrameLayout container = new FrameLayout(activity);
            container.setId(id);
            root.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        activity.setContentView(root);
        // Subscribed only after the engine exists, so engine start-up events are not recorded;
        // initializeSmartAds needs this recorder in place to see the initialized event.
        EventDispatcher.getInstance().addObserver(EventDispatcher.ALL_EVENTS, recorder);
    }

    @After
    public void tearDown() {
        // EventDispatcher is a process-wide instance, so without removal this test's recorder
        // would keep collecting events from later tests.
        EventDispatcher.getInstance().removeObserver(EventDispatcher.ALL_EVENTS, recorder);
        server.stop();
        // Clears the shared manager so the next test's wait in initializeSmartAds only passes once
        // that test's plug-in has created a new one.
        AdTypeManager.Companion.setInstance(null);
        // Preloaded interstitial and rewarded ads are dropped so a later test cannot show an ad
        // loaded here.
        InterstitialAdPreloader.destroyAll();
        RewardedAdPreloader.destroyAll();
    }

    private void initializeSmartAds() throws Exception {
        AdTypeManager.Companion.setInstance(null);   // the plug-in's setup creates it
        SmartAdsPlugin plugin = new SmartAdsPlugin(R.id.ad_container, R.id.native_ad_container);
        RegisteredPlugins registered = new RegisteredPlugins();
        registered.setRegisteredPlugins(Collections.<IPlugin>singletonList(plugin));
        AppEngine.instance().setupWithPlugins(registered);
        // Setup creates the manager asynchronously, so the initialize trigger is held back until
        // it exists.
        Wait.until(() -> AdTypeManager.Companion.getInstance() != null);
        AppEngine.instance().executeTrigger("SmartAds_Initialize", null);
        // Blocks until initialization is reported, then drains the main looper so work posted
        // during initialization has run before the first test trigger.
        Wait.until(() -> !named("SmartAdsEvent_SmartAdsInitialized").isEmpty());
        idle();
    }

    /**
     * Clears the recording first, so assertions see only what this trigger caused. Then it idles
     * the main looper so posted view and event work is done, e.g. a second LevelFinished leaves
     * exactly one impression in the list.
     */
    private void trigger(String name, Map<String, Object> data) {
        events.clear();
        AppEngine.instance().executeTrigger(name, data);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a copy in dispatch order, so callers can index and count it without holding the
     * lock.
     */
    private List<Event> named(String type) {
        List<Event> found = new ArrayList<>();
        synchronized (events) {
            for (Event e : events) if (e.getType().equals(type)) found.add(e);
        }
        return found;
    }

    /**
     * Iterates events on the outside, so types come out in dispatch order; an event matching two
     * prefixes would be listed twice, which the disjoint prefixes used here avoid.
     */
    private List<String> typesStartingWith(String... prefixes) {
        List<String> types = new ArrayList<>();
        synchronized (events) {
            for (Event e : events) {
                for (String prefix : prefixes) if (e.getType().startsWith(prefix)) types.add(e.getType());
            }
        }
        return types;
    }

    @Test
    public void bannerAppearsInTheAdContainerAndGoesOnDisable() throws Exception {
        initializeSmartAds();
        ViewGroup adContainer = activity.findViewById(R.id.ad_container);

        trigger("MainMenuShown", null);   // banner, show 1, position bottom
        // The plug-in puts its banner view as the container's first child.
        BannerRefreshView banner = (BannerRefreshView) adContainer.getChildAt(0);
        // A bottom position becomes bottom gravity centred horizontally on the container itself.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) adContainer.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, adContainer.getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());   // the AdMob banner on display
        Event impression = named("AdvertisingEvent_Impression").get(0);
        assertEquals("standard", impression.getAttributes().get("ad_format"));
        assertEquals("banner", impression.getAttributes().get("placement"));
        // One revenue event accompanies the single impression.
        assertEquals(1, named("AdvertisingEvent_AdRevenue").size());

        // Clicking the ad view inside the banner is enough to publish a Click event.
        banner.getChildAt(0).performClick();
        assertEquals(1, named("AdvertisingEvent_Click").size());

        trigger("MatchStarted", null);    // banner, show 0
        // Disabling hides both views rather than removing the banner, which is still child 0.
        assertEquals(View.GONE, adContainer.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialShowsAndPostsItsEventsInOrder() throws Exception {
        initializeSmartAds();

        trigger("LevelFinished", null);
        // Presentation events wrap the impression and revenue events, and finishing is reported
        // last.
        assertEquals(Arrays.asList("SmartAdsEvent_WillPresentAd", "SmartAdsEvent_OnAdPresentation",
                        "AdvertisingEvent_Impression", "AdvertisingEvent_AdRevenue", "SmartAdsEvent_OnAdPresentationFinished"),
                typesStartingWith("SmartAdsEvent_", "AdvertisingEvent_"));
        assertEquals(true, named("SmartAdsEvent_WillPresentAd").get(0).getAttributes().get("isAdReady"));
        assertEquals("interstitial", named("AdvertisingEvent_Impression").get(0).getAttributes().get("placement"));
        assertEquals("interstitial", named("AdvertisingEvent_AdRevenue").get(0).getAttributes().get("placement"));
        assertEquals(true, named("SmartAdsEvent_OnAdPresentationFinished").get(0).getAttributes().get("presentationSuccess"));

        trigger("LevelFinished", null);   // the ad reloaded after the close shows the next time
        // The count is 1 rather than 2 because trigger cleared the first show's events.
        assertEquals(1, named("AdvertisingEvent_Impression").size());
    }

    @Test
    public void rewardedAdRewardsAndReportsAvailability() throws Exception {
        initializeSmartAds();
        Map<String, Object> data = new HashMap<>();
        // Data under the smartads key travels with the trigger; its click_source comes back on
        // RewardedVideoEnd.
        data.put("smartads", Collections.singletonMap("click_source", "shop"));

        trigger("GameOver", data);
        // Only the first seven events are compared, so events that follow the finish, such as
        // reload reports, do not affect the result.
        assertEquals(Arrays.asList("SmartAdsEvent_WillPresentAd", "SmartAdsEvent_RewardedVideoAvailability",
                        "SmartAdsEvent_OnAdPresentation", "AdvertisingEvent_RewardedVideoStart", "AdvertisingEvent_AdRevenue",
                        "AdvertisingEvent_RewardedVideoEnd", "SmartAdsEvent_OnAdPresentationFinished"),
                typesStartingWith("SmartAdsEvent_", "AdvertisingEvent_").subList(0, 7));
        assertEquals("shop", named("AdvertisingEvent_RewardedVideoEnd").get(0).getAttributes().get("click_source"));
        assertEquals(true, named("SmartAdsEvent_OnAdPresentationFinished").get(0).getAttributes().get("shouldReward"));

        trigger("CheckRewardedVideoAvailability", null);   // the reloaded ad is ready again
        List<Event> availability = named("SmartAdsEvent_RewardedVideoAvailability");
        assertEquals(true, availability.get(availability.size() - 1).getAttributes().get("isAdReady"));
    }

    @Test
    public void nativeAdBindsItsViewsInTheNativeContainerAndHides() throws Exception {
        initializeSmartAds();
        ViewGroup nativeContainer = activity.findViewById(R.id.native_ad_container);

        // The layout map rides under the smartads key of the trigger data.
        trigger("PauseScreenShown", Collections.<String, Object>singletonMap("smartads", nativeLayout()));
        NativeAdView adView = (NativeAdView) nativeContainer.getChildAt(0);
        assertSame(adView.findViewById(R.id.title_text_view), adView.getHeadlineView());
        assertSame(adView.findViewById(R.id.media_view_container), adView.getMediaView());
        // 300 comes from the portrait size width, and the title's 80 from the shared box width in
        // nativeLayout.
        assertEquals(300, adView.getLayoutParams().width);
        assertEquals(80, adView.findViewById(R.id.title_text_view).getLayoutParams().width);
        assertEquals(1, named("AdvertisingEvent_Impression").size());
        assertEquals("nativead", named("SmartAdsEvent_OnAdPresentation").get(0).getAttributes().get("adFormat"));

        // aeconfig maps no trigger to hiding the native ad, so the manager is asked directly
        AdTypeManager.Companion.getInstance().hideNative("PauseScreenHidden");
        idle();
        // Hiding removes the native view, where the banner was only set GONE.
        assertEquals(0, nativeContainer.getChildCount());
        assertEquals(1, named("SmartAdsEvent_OnAdPresentationFinished").size());

        // the ad reloaded after the hide shows the next time
        trigger("PauseScreenShown", Collections.<String, Object>singletonMap("smartads", nativeLayout()));
        // Impression count is 1 because the trigger cleared the earlier show's events.
        assertEquals(1, nativeContainer.getChildCount());
        assertEquals(1, named("AdvertisingEvent_Impression").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeAdTextAutoSizesDownFromItsOwnFontSize() throws Exception {
        initializeSmartAds();
        ViewGroup nativeContainer = activity.findViewById(R.id.native_ad_container);
        Map<String, Object> layout = nativeLayout();
        // nativeLayout returns mutable maps, so the theme can be edited. Every text part shares
        // one map, so entries are replaced rather than edited to keep the other parts at size 12.
        Map<String, Object> theme = (Map<String, Object>) layout.get("native_ad_theme");
        // With font size 8, a factor of 0.9 gives 7.2 and 0.1 gives 0.8; the assertions below
        // expect minimums of 7 and 1, with 8 as the maximum.
        theme.put("adTitleText", text("8", "0.9"));
        theme.put("adBodyText", text("8", "0.1"));

        trigger("PauseScreenShown", Collections.<String, Object>singletonMap("smartads", layout));
        NativeAdView adView = (NativeAdView) nativeContainer.getChildAt(0);
        TextView title = adView.findViewById(R.id.title_text_view);
        assertEquals(7, TextViewCompat.getAutoSizeMinTextSize(title));
        assertEquals(8, TextViewCompat.getAutoSizeMaxTextSize(title));
        assertEquals(1, TextViewCompat.getAutoSizeMinTextSize((TextView) adView.findViewById(R.id.body_text_view)));
        assertEquals(1, named("AdvertisingEvent_Impression").size());
    }

    @Test
    public void nativeAdThatNeverOpensIsReportedAsNoAnswer() throws Exception {
        initializeSmartAds();
        activity.setContentView(new FrameLayout(activity));   // the native container leaves the screen: no impression

        trigger("PauseScreenShown", Collections.<String, Object>singletonMap("smartads", nativeLayout()));
        // Advances the main looper clock four seconds, so delayed tasks, including the no-answer
        // report asserted below, get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, named("AdvertisingEvent_Impression").size());
        assertEquals("sdk_no_answer", named("AdvertisingEvent_ImpressionMiss").get(0).getAttributes().get("reason"));
    }

    @Test
    public void adThatFailsToLoadIsRetried() throws Exception {
        // A saved configuration whose only rewarded tag is an empty AppLovin ad unit, retried every second.
        JSONObject config = new JSONObject(raw("smart_ads_phone"));
        // Only the rewarded section is altered; the rest of the raw configuration stays as
        // shipped.
        JSONObject rewarded = config.getJSONObject("rewardedVideo");
        rewarded.put("globalTagList", new JSONArray().put(new JSONObject()
                .put("network", "APPLOVIN").put("value", "").put("bannerType", "rewarded_video")));
        // The first waterfall attribute is set to 1.
        rewarded.getJSONObject("waterfall").getJSONArray("attributes").getJSONObject(0).put("value", "1");
        // commit writes synchronously, so the configuration is stored before initializeSmartAds
        // starts the plug-in.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("ARSavedJsonStringKey-release", config.toString()).commit();
        initializeSmartAds();

        // Three seconds of looper time with one-second retries leave room for the two or more
        // failed waterfalls asserted below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        trigger("GameOver", null);
        Event miss = named("AdvertisingEvent_ImpressionMiss").get(0);
        assertEquals("ad_failed_to_load", miss.getAttributes().get("reason"));
        // The count arrives as an Integer attribute and is cast before comparing.
        assertTrue((Integer) miss.getAttributes().get("waterfalls_failed") >= 2);
    }

    /**
     * Builds fresh maps on each call so tests can change them. One 80 by 20 box at (10, 10) serves
     * all six design parts, and a 300 by 250 portrait at (0, 0) is reused for landscapeRight. All
     * views share one white background and all text parts share one 12-point text map.
     */
    private static Map<String, Object> nativeLayout() throws Exception {
        Map<String, Object> box = new HashMap<>();
        box.put("size", size("80", "20"));
        box.put("position", position("10", "10"));
        Map<String, Object> design = new HashMap<>();
        for (String part : new String[] {"adAttribution", "adIcon", "adTitle", "adBody", "adMedia", "adButton"}) {
            design.put(part, box);
        }
        Map<String, Object> portrait = new HashMap<>();
        portrait.put("size", size("300", "250"));
        portrait.put("position", position("0", "0"));
        portrait.put("design", design);
        Map<String, Object> view = Collections.<String, Object>singletonMap("backgroundColor", "#FFFFFF");
        Map<String, Object> text = new HashMap<>();
        text.put("fontName", "none.ttf");
        text.put("fontSize", "12");
        text.put("fontColor", "#000000");
        text.put("textAlignment", "left");
        Map<String, Object> theme = new HashMap<>();
        for (String part : new String[] {"backgroundView", "adAttributionView", "adIconView", "adTitleView", "adBodyView", "adImageView", "adButtonView"}) {
            theme.put(part, view);
        }
        for (String part : new String[] {"adAttributionText", "adTitleText", "adBodyText", "adButtonText"}) {
            theme.put(part, text);
        }
        Map<String, Object> format = new HashMap<>();
        format.put("portrait", portrait);
        format.put("landscapeRight", portrait);
        Map<String, Object> smartads = new HashMap<>();
        smartads.put("native_ad_format", format);
        smartads.put("native_ad_theme", theme);
        return smartads;
    }

    /**
     * Same text settings as nativeLayout's shared map, plus a minimumScaleFactor; sizes are given
     * as strings like the rest of the layout.
     */
    private static Map<String, Object> text(String fontSize, String minimumScaleFactor) {
        Map<String, Object> text = new HashMap<>();
        text.put("fontName", "none.ttf");
        text.put("fontSize", fontSize);
        text.put("fontColor", "#000000");
        text.put("textAlignment", "left");
        text.put("minimumScaleFactor", minimumScaleFactor);
        return text;
    }

    private static Map<String, Object> size(String width, String height) {
        Map<String, Object> size = new HashMap<>();
        size.put("width", width);
        size.put("height", height);
        return size;
    }

    private static Map<String, Object> position(String x, String y) {
        Map<String, Object> position = new HashMap<>();
        position.put("x", x);
        position.put("y", y);
        return position;
    }

    /**
     * Looks the resource up by name. getIdentifier returns 0 for an unknown name, and
     * openRawResource then throws. The "\\A" delimiter makes the whole stream one token, so next
     * returns the full file.
     */
    private String raw(String name) throws Exception {
        int id = activity.getResources().getIdentifier(name, "raw", activity.getPackageName());
        try (InputStream in = activity.getResources().openRawResource(id); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }
}
