/*
 * Tests how CustomEvents passes events to its reporting controllers, by reading what each one
 * writes to the Android log under its own tag. setUp resets the CustomEvents and
 * ConnectReachability singletons by reflection, sets the application id, conversion id and tracker
 * keys, and clears the log. One test expects a single event to reach all three tags. The other
 * expects AdWords reports to be held while offline and sent once a network is active.
 */
package com.lormeren.customevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.gamesapplication.GamesApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = GamesApplication.class)
public class CustomEventsTest {

    private CustomEvents events;
    private ConnectivityManager cm;

    @Before
    public void setUp() throws Exception {
        // ConnectReachability is reset as well, so any reachability object built during this test
        // reads this test's shadowed network.
        for (Class<?> type : new Class<?>[] {CustomEvents.class, ConnectReachability.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Context app = RuntimeEnvironment.getApplication();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        CustomEvents.createInstance(app);
        events = CustomEvents.instance();
        events.setupApplication("game", "conversion-1");
        events.setupMobileAppTracker("advertiser", "key");
        // Clears the log after configuration so the assertions see only what the test itself
        // triggers.
        ShadowLog.clear();
    }

    @Test
    public void anEventReachesItsControllers() {
        events.registerCustomEvent("level", "5");
        events.setExistingUser();
        // The tracker line checked below is expected after this resume, with the existing-user
        // flag set by the call above.
        events.onResume(Robolectric.buildActivity(Activity.class).setup().get());

        // The AdWords report carries the conversion id, the application id and the event's key and
        // value.
        assertEquals("[report conversion-1 {application=game, level=5}]", logs("AdWordsRemarketing").toString());
        assertEquals("[level Bundle[{level=5}]]", logs("AppEventsLogger").toString());
        assertTrue(logs("MobileAppTracker").get(0).contains("existingUser=true"));
    }

    @Test
    public void googleKeepsCustomEventsUntilOnlineAndSendsRunningTotals() {
        // A null active network puts the device offline for the calls that follow.
        shadowOf(cm).setActiveNetworkInfo(null);
        events.registerCustomEvent("level", "5");
        events.registerEndOfGame();
        assertTrue(logs("AdWordsRemarketing").isEmpty());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // This is the second end-of-game call. The expected report has total_games_finished=2, so
        // the offline call is counted too, and it is sent before the held level event.
        events.registerEndOfGame();

        assertEquals("[report conversion-1 {application=game, total_games_finished=2},"
                + " report conversion-1 {application=game, level=5}]", logs("AdWordsRemarketing").toString());
    }

    /**
     * Collects the message text of every log entry under the tag, in the order the entries were
     * logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
