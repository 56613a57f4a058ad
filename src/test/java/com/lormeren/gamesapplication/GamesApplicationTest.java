/*
 * Tests GamesApplication's foreground tracking with an activity that also listens for app state
 * changes. After setup the app is in the foreground and the activity counts as running. Pausing
 * moves the app to the background only after the app's delayed check. Resuming brings it back to
 * the foreground at once, and both changes reach the listener.
 */
package com.lormeren.gamesapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GamesApplication.class)
public class GamesApplicationTest {

    @Test
    public void goesToBackgroundAndBack() throws Exception {
        ActivityController<ListenerActivity> controller = Robolectric.buildActivity(ListenerActivity.class).setup();
        ListenerActivity activity = controller.get();
        GamesApplication app = GamesApplication.instance();
        assertTrue(app.isForeground());
        assertTrue(app.isActivityRunning(activity));
        // Drops any states recorded during setup, so only the pause and resume below are checked.
        activity.states.setLength(0);

        controller.pause();
        // the app's own 3 s check runs on a Timer thread and posts the listener call to the main looper
        for (int i = 0; i < 400 && activity.states.length() == 0; i++) {
            // Allows up to 400 rounds of 50 ms, about 20 s, and idles the main looper each round
            // so the posted listener call can run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(app.isForeground());
        assertEquals("background", activity.states.toString());

        // No idle is needed here: the foreground callback is expected to happen during the resume
        // itself.
        controller.resume();
        assertTrue(app.isForeground());
        assertEquals("background,foreground", activity.states.toString());
        // Finishes the activity's lifecycle so it does not stay paused or running after the test.
        controller.pause().stop().destroy();
    }

    /**
     * Records each callback as a comma-separated list. It is public and static so Robolectric can
     * create it.
     */
    public static class ListenerActivity extends Activity implements GamesApplication.AppStateListener {
        final StringBuilder states = new StringBuilder();

        @Override
        public void onBecameForeground() {
            states.append(states.length() > 0 ? "," : "").append("foreground");
        }

        @Override
        public void onBecameBackground() {
            states.append(states.length() > 0 ? "," : "").append("background");
        }
    }
}
