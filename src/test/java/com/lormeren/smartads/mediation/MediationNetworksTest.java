/*
 * Exercises one custom event per network family against the activity held by AdManager, recording
 * what each reports through a RecordingListener. Most interstitials go through loadAndShow. The
 * other tests cover taps, bad parameters, and destroying an event before or during loading.
 */
package com.lormeren.smartads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.lormeren.smartads.AdManager;
import com.mopub.mobileads.MoPubView;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The custom events that run on AdManager's activity, one network family each. */
@RunWith(RobolectricTestRunner.class)
public class MediationNetworksTest {

    private final RecordingListener listener = new RecordingListener();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // AdManager is recreated and given each test's new activity, so no event runs against a
        // previous test's activity.
        AdManager.createInstance(activity);
        AdManager.instance().setActivity(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Request, idle, show, idle: each idle lets that step's posted callbacks reach the listener
     * before the next step. serverParameter carries whatever each network's event parses.
     */
    private void loadAndShow(CustomEventInterstitial event, String serverParameter) {
        event.requestInterstitialAd(activity, listener, serverParameter, null, null);
        idle();
        event.showInterstitial();
        idle();
        assertEquals(Arrays.asList("loaded", "opened", "closed"), listener.events);
    }

    @Test
    public void appLovinBannerLoadsAndReportsATap() {
        new CustomAppLovinBanner().requestBannerAd(activity, listener, "", AdSize.BANNER, null, null);
        idle();
        assertTrue(listener.view instanceof AppLovinAdView);
        // One tap yields clicked, opened and left, in that order, after loaded.
        listener.view.performClick();

        assertEquals(Arrays.asList("loaded", "clicked", "opened", "left"), listener.events);
    }

    @Test
    public void appLovinInterstitial() {
        loadAndShow(new CustomAppLovinInter(), "");
    }

    @Test
    public void chartboostInterstitial() {
        // Application id and signature are passed comma-separated in one parameter.
        loadAndShow(new CustomChartboostInter(), "app-id,app-signature");
    }

    @Test
    public void interstitialsDestroyedWhileLoadingReportNothingMore() {
        CustomAppLovinInter appLovin = new CustomAppLovinInter();
        appLovin.requestInterstitialAd(activity, listener, "", null, null);
        CustomChartboostInter chartboost = new CustomChartboostInter();
        chartboost.requestInterstitialAd(activity, listener, "app-id,app-signature", null, null);
        // Both requests are made without idling, so their load callbacks are still queued. The
        // snapshot lets the comparison show that nothing arrives after onDestroy.
        List<String> beforeDestroy = new ArrayList<>(listener.events);
        appLovin.onDestroy();
        chartboost.onDestroy();
        idle();

        assertEquals(beforeDestroy, listener.events);
    }

    @Test
    public void mopubInterstitialDestroyedBeforeAnyRequest() {
        // No assertion: the test passes as long as onDestroy without an earlier request throws
        // nothing.
        new CustomMopubInter().onDestroy();
    }

    @Test
    public void chartboostWithoutASignatureFails() {
        // Without a comma there is no signature, and the failure is reported before the call
        // returns, so no idle is needed.
        new CustomChartboostInter().requestInterstitialAd(activity, listener, "app-id", null, null);

        assertEquals(Arrays.asList("failed " + AdRequest.ERROR_CODE_INTERNAL_ERROR), listener.events);
    }

    @Test
    public void millennialBannerLoadsInACentredWrapper() {
        new CustomMillennialBanner().requestBannerAd(activity, listener, "apid", AdSize.BANNER, null, null);
        idle();

        assertEquals(Arrays.asList("loaded"), listener.events);
        // The loaded view handed to the listener is the FrameLayout wrapper.
        assertTrue(listener.view instanceof FrameLayout);
    }

    @Test
    public void millennialInterstitial() {
        loadAndShow(new CustomMillennialInter(), "apid");
    }

    @Test
    public void mopubBannerLoadsItsView() {
        new CustomMopubBanner().requestBannerAd(activity, listener, "unit", AdSize.BANNER, null, null);
        idle();

        assertEquals(Arrays.asList("loaded"), listener.events);
        assertTrue(listener.view instanceof MoPubView);
    }

    @Test
    public void mopubInterstitial() {
        loadAndShow(new CustomMopubInter(), "unit");
    }

    @Test
    public void vungleInterstitial() {
        loadAndShow(new SmartAdCustomVungle(), "vungle-app");
    }

    @Test
    public void vungleRequestWhileAnAdIsPlayableLoads() {
        // A separate listener keeps the first event's callbacks out of the one compared, while the
        // shared VunglePub instance keeps the ad it loaded.
        new SmartAdCustomVungle().requestInterstitialAd(activity, new RecordingListener(), "vungle-app", null, null);
        idle();

        loadAndShow(new SmartAdCustomVungle(), "vungle-app");
    }

    @Test
    public void destroyedVungleEventHearsNoMoreOfTheSharedInstance() {
        SmartAdCustomVungle event = new SmartAdCustomVungle();
        event.requestInterstitialAd(activity, listener, "vungle-app", null, null);
        idle();
        event.onDestroy();
        // Plays directly on the shared instance after the destroy; the listener must stay at its
        // single "loaded".
        VunglePub.getInstance().playAd(new AdConfig());
        idle();

        assertEquals(Arrays.asList("loaded"), listener.events);
    }
}
