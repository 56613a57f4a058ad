/*
 * Calls SmartAdCustomAdxStandard and SmartAdCustomAdxFullScreen directly, as the mediation SDK
 * would, with a RecordingListener. Between steps it idles the main looper so posted callbacks
 * arrive, then compares the recorded callback names in order.
 */
package com.lormeren.smartads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediationCustomEventsTest {

    /**
     * Field initializers run once per test, since JUnit builds a new test instance for each, so
     * every test gets its own activity and listener.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final RecordingListener listener = new RecordingListener();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adxBannerLoadsItsView() {
        new SmartAdCustomAdxStandard().requestBannerAd(activity, listener, "unit", AdSize.BANNER, null, null);
        idle();

        assertEquals(Arrays.asList("loaded"), listener.events);
        assertTrue(listener.view instanceof AdView);
    }

    @Test
    public void adxInterstitialLoadsShowsAndCloses() {
        SmartAdCustomAdxFullScreen event = new SmartAdCustomAdxFullScreen();
        event.requestInterstitialAd(activity, listener, "unit", null, null);
        idle();
        event.showInterstitial();
        idle();

        assertEquals(Arrays.asList("loaded", "opened", "closed"), listener.events);
    }

    @Test
    public void adxInterstitialResumedAfterItClosedLoadsNoMore() {
        SmartAdCustomAdxFullScreen event = new SmartAdCustomAdxFullScreen();
        event.requestInterstitialAd(activity, listener, "unit", null, null);
        idle();
        event.showInterstitial();
        idle();
        // Pausing and resuming after the close must not start another load, so the list stays at
        // three entries.
        event.onPause();
        event.onResume();
        idle();

        assertEquals(Arrays.asList("loaded", "opened", "closed"), listener.events);
    }

    @Test
    public void adxInterstitialShownBeforeItLoadsFails() {
        SmartAdCustomAdxFullScreen event = new SmartAdCustomAdxFullScreen();
        event.requestInterstitialAd(activity, listener, "unit", null, null);
        // No idle runs between request and show, so the load has not completed. The show fails at
        // once with the internal error code, and no "loaded" is ever recorded.
        event.showInterstitial();

        assertEquals(Arrays.asList("failed " + AdRequest.ERROR_CODE_INTERNAL_ERROR), listener.events);
    }
}
