/*
 * Calls the AdMob custom events directly, as the ad SDK would, and records their callbacks through
 * a RecordingListener. It also reads the InterstitialMediationInfo and StandardMediationInfo
 * singletons, which a request updates with the network and tag it used. Those singletons are
 * shared by all tests, so each assertion reads what the latest request in that test set.
 */
package com.lormeren.smartads.mediation.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdSize;
import com.lormeren.smartads.adtype.fullscreen.interstitial.InterstitialMediationInfo;
import com.lormeren.smartads.adtype.standard.StandardMediationInfo;
import com.lormeren.smartads.entity.NetworkModel;
import com.lormeren.smartads.mediation.RecordingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The AdMob custom events of mediation/admob, called as the ad SDK calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdMobCustomEventsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingListener listener = new RecordingListener();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adxInterstitialLoadsRecordsItsUnitAndShows() {
        AdMobAdxInterstitialCustomEvent event = new AdMobAdxInterstitialCustomEvent();
        event.requestInterstitialAd(activity, listener, "adx-unit", null, null);
        idle();
        event.showInterstitial();
        idle();

        assertEquals(Arrays.asList("loaded", "opened", "closed"), listener.events);
        assertEquals(NetworkModel.ADX, InterstitialMediationInfo.INSTANCE.getMediatedNetwork());
        assertEquals("adx-unit", InterstitialMediationInfo.INSTANCE.getMediatedTag());
    }

    @Test
    public void adxInterstitialResumedAfterItClosedLoadsNoMore() {
        AdMobAdxInterstitialCustomEvent event = new AdMobAdxInterstitialCustomEvent();
        event.requestInterstitialAd(activity, listener, "adx-unit", null, null);
        idle();
        event.showInterstitial();
        idle();
        event.onPause();
        event.onResume();
        idle();

        assertEquals(Arrays.asList("loaded", "opened", "closed"), listener.events);
    }

    @Test
    public void appLovinInterstitialShowsEachQueuedAdOnce() {
        AdMobAppLovinInterstitialCustomEvent event = new AdMobAppLovinInterstitialCustomEvent();
        event.requestInterstitialAd(activity, listener, "", null, null);
        idle();
        event.showInterstitial();
        idle();
        // No idle follows this second show: it fails at once with code 0, since the one loaded ad
        // was already shown.
        event.showInterstitial();

        assertEquals(Arrays.asList("loaded", "opened", "closed", "failed 0"), listener.events);
        assertEquals(NetworkModel.APPLOVIN, InterstitialMediationInfo.INSTANCE.getMediatedNetwork());
    }

    @Test
    public void appLovinBannerLoadsItsViewWithoutZone() {
        new AdMobAppLovinStandardCustomEvent().requestBannerAd(activity, listener, "", AdSize.BANNER, null, null);
        idle();

        assertEquals(Arrays.asList("loaded"), listener.events);
        assertTrue(listener.view instanceof AppLovinAdView);
        assertEquals(NetworkModel.APPLOVIN, StandardMediationInfo.INSTANCE.getMediatedNetwork());
        // The tag is left null for this banner request.
        assertNull(StandardMediationInfo.INSTANCE.getMediatedTag());
    }

    @Test
    public void appLovinLeaderboardIsAsTallAsALeaderboard() {
        new AdMobAppLovinStandardCustomEvent().requestBannerAd(activity, listener, "", AdSize.LEADERBOARD, null, null);
        idle();

        assertEquals(Arrays.asList("loaded"), listener.events);
        // Height is the leaderboard's height converted from dp to pixels with AppLovinSdkUtils.
        assertEquals(AppLovinSdkUtils.dpToPx(activity, AdSize.LEADERBOARD.getHeight()), listener.view.getLayoutParams().height);
    }

    @Test
    public void appLovinBannerOfASizeAppLovinLacksFails() {
        // An unsupported size fails during the call itself with code 0, so no idle runs before the
        // check.
        new AdMobAppLovinStandardCustomEvent().requestBannerAd(activity, listener, "", AdSize.MEDIUM_RECTANGLE, null, null);

        assertEquals(Arrays.asList("failed 0"), listener.events);
    }
}
