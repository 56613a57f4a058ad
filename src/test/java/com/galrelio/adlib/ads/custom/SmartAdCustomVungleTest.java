/*
 * Requests one Vungle interstitial through SmartAdCustomVungle, shows it, and checks the
 * listener's recorded events are exactly loaded, opened and closed, in that order.
 */
package com.galrelio.adlib.ads.custom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lormeren.smartads.mediation.RecordingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmartAdCustomVungleTest {

    @Test
    public void vungleLoadsAndPlaysToItsEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingListener listener = new RecordingListener();
        SmartAdCustomVungle event = new SmartAdCustomVungle();

        // Only the activity, listener and app id are supplied; the last two parameters are null.
        event.requestInterstitialAd(activity, listener, "vungle-app", null, null);
        // Idling after the request runs the posted load callbacks before show is called, and
        // idling after show delivers the opened and closed callbacks before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        event.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("loaded", "opened", "closed"), listener.events);
    }
}
