/*
 * Drives the ad extension through the same function map AIR calls, inside Robolectric, and checks
 * the banner toggles, the interstitial count, the medium rect, a cancelled remove-ads purchase and
 * billing teardown. setUp clears the engine's static state and builds an activity whose content
 * view is a layout with the R.id.ad_container id. It then creates the extension context, binds it
 * to that activity and waits for the ads-ready status event. Status events reach the tests only
 * through idle, which runs the main looper and moves the context's queued events into the events
 * list as "code level" strings; call and waitFor both rely on it. tearDown disposes the context
 * and clears the statics again.
 */
package com.lormeren.mobile.ads.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.fre.FREObject;
import com.google.android.gms.ads.AdView;
import com.lormeren.billing.BillingManager;
import com.lormeren.billing.StoreItemManager;
import com.lormeren.gamesapplication.GamesApplication;
import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.AdManagerEvents;
import com.lormeren.smartads.R;
import com.lormeren.smartads.SmartAds;
import com.lormeren.smartads.SmartAdsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the extension as AIR does, through its context's functions, with the raw default ad
 * configuration (in-game SP banner; in-game interstitial every 3 events; match end MP; medium rect).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GamesApplication.class)
public class SmartAdsExtensionTest {

    /**
     * Every status event drained so far, each as its code and level joined by one space; waitFor
     * and the assertions match these strings exactly, so an event with an empty level ends in a
     * trailing space.
     */
    private final List<String> events = new ArrayList<String>();
    private Activity activity;
    private SmartAdsExtension extension;
    private ExtensionContext context;

    @Before
    public void setUp() throws Exception {
        // The engine's singletons outlive a test in Robolectric's shared sandbox: start each test afresh.
        resetStatics(AdManager.class, SmartAdsManager.class, SmartAds.class, AdManagerEvents.class, StoreItemManager.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout adContainer = new RelativeLayout(activity);
        adContainer.setId(R.id.ad_container);
        activity.setContentView(adContainer);

        extension = new SmartAdsExtension();
        extension.initialize();
        context = (ExtensionContext) extension.createContext("");
        context.setActivity(activity);
        // The function map is requested once before waiting, and the test methods request it again
        // on each call to look up functions by name.
        context.getFunctions();
        // ADS_READY comes with an empty level, hence the code followed by a single space.
        waitFor(AdManagerEvents.ADS_READY + " ");
    }

    @After
    public void tearDown() throws Exception {
        context.dispose();
        resetStatics(AdManager.class, SmartAdsManager.class, SmartAds.class, AdManagerEvents.class, StoreItemManager.class);
    }

    @Test
    public void enableBannerShowsTheBanner() throws Exception {
        // Waits for the in-game single-player banner's metrics event before toggling it.
        waitFor("konBannerMetrics BANNER_INGAME_SP");

        call("disableBanner");
        assertFalse(bannerShown());

        call("enableBanner");
        assertTrue(bannerShown());
    }

    @Test
    public void registerEventShowsTheInterstitialOnTheConfiguredCount() throws Exception {
        waitFor("konReceiveAd SINGLE_PLAYER_FULL_INGAME");

        // With the configured count of three, two registrations must not present the interstitial
        // and the third must.
        call("registerEventAndTryToShow");
        call("registerEventAndTryToShow");
        assertFalse(events.contains("konPresentScreen SINGLE_PLAYER_FULL_INGAME"));

        call("registerEventAndTryToShow");
        waitFor("konPresentScreen SINGLE_PLAYER_FULL_INGAME");
    }

    @Test
    public void mediumRectLoadsAndShows() throws Exception {
        // The medium rect is preloaded straight through the context's ads object rather than an
        // AIR function; showMediumRect is then passed 0 and must answer true.
        context.ads.preloadMediumRect(true);
        waitFor("konReceiveAd MEDIUM_RECT");

        assertTrue(call("showMediumRect", FREObject.newObject(0)).getAsBool());
    }

    @Test
    public void purchaseRemoveAdsEndsUnpaid() throws Exception {
        call("purchaseRemoveAds");
        // Polls for up to 30 seconds until the billing flow has asked the activity for an intent
        // sender; its request code is needed below to answer that request.
        for (long end = System.currentTimeMillis() + 30000; shadowOf(activity).getLastIntentSenderRequest() == null; ) {
            assertTrue("the store's buy screen was not asked for", System.currentTimeMillis() < end);
            idle();
        }

        // The store's buy screen closes without a purchase.
        context.ads.onActivityResult(activity, shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, new Intent());
        waitFor(AdManagerEvents.ADS_REMOVE_CANCELED + " ");

        // A cancel must leave remove-ads unowned everywhere it is tracked: no removed event, and
        // both the context's flag and the billing manager's stay false.
        assertFalse(events.contains(AdManagerEvents.ADS_REMOVED + " "));
        assertFalse(context.ads.isRemoveAdsPurchased());
        assertFalse(BillingManager.instance().removeAdsPurchased());
    }

    @Test
    public void showMediumRectWithoutItsArgumentReturnsNull() throws Exception {
        // With no argument the function answers null; with 0 it answers a value.
        assertNull(call("showMediumRect"));
        assertNotNull(call("showMediumRect", FREObject.newObject(0)));
    }

    @Test
    public void disposeUnbindsBilling() {
        // Counts the connections already unbound, so the check is that dispose unbinds exactly one
        // more.
        int unbound = shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size();
        extension.dispose();
        assertEquals(unbound + 1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    /**
     * Runs the named function as AIR would, with the context and arguments, then idles so queued
     * work and status events are taken in before the caller asserts.
     */
    private FREObject call(String name, FREObject... args) throws Exception {
        FREObject result = context.getFunctions().get(name).call(context, args);
        idle();
        return result;
    }

    /**
     * Walks the whole view tree from the decor view breadth-first, using the list as a queue that
     * grows as children are appended. The banner counts as shown when any AdView has isShown true,
     * which Android gives only when it and every ancestor are visible and attached to the window.
     */
    private boolean bannerShown() {
        List<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof AdView && view.isShown()) {
                return true;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return false;
    }

    /**
     * Five rounds of: run every pending main-looper task, drain the context's status events, then
     * sleep 10 ms so work on other threads can post results that the next round picks up.
     */
    private void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String[] event : context.takeStatusEvents()) {
                events.add(event[0] + " " + event[1]);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Repeats idle rounds until the exact string is recorded, failing after 30 seconds with the
     * events seen so far in the message.
     */
    private void waitFor(String event) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !events.contains(event); ) {
            assertTrue("no status event " + event + " in " + events, System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * Resets each non-final static field by reflection: a field holding a map is emptied in place,
     * booleans become false, ints 0 and other reference fields null. Other primitive types such as
     * long keep their values, and final statics, including final maps, are left untouched.
     */
    private static void resetStatics(Class<?>... types) throws IllegalAccessException {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                // The held value decides, not the declared type, so a map field that is already
                // null fails this check and is set to null below.
                if (field.get(null) instanceof Map) {
                    ((Map<?, ?>) field.get(null)).clear();
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
                } else if (!field.getType().isPrimitive()) {
                    field.set(null, null);
                }
            }
        }
    }
}
