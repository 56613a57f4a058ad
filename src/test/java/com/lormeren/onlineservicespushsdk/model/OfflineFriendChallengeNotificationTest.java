/*
 * Posts an offline friend challenge push through OfflineFriendChallengeNotification and inspects
 * what Robolectric's shadow NotificationManager recorded. push builds the push data: inviteData
 * JSON with the type, a friend name and a photo address that cannot be reached, plus the alert
 * text. It passes a listener that supplies no pending intents. A "challenge" type must be posted
 * under id 57 with the name as title, the alert as text and the friend-challenge channel, while an
 * unrecognised type must post nothing.
 */
package com.lormeren.onlineservicespushsdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfflineFriendChallengeNotificationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns null for both pending intents, so the tests need no activity or broadcast receiver
     * to point them at.
     */
    private static final OfflineFriendChallengeNotificationListener NO_INTENTS = new OfflineFriendChallengeNotificationListener() {
        @Override
        public PendingIntent loadChallengePendingIntent(Context context, String inviteData) {
            return null;
        }

        @Override
        public PendingIntent loadInstallBroadcastPendingIntent(Context context, String inviteData) {
            return null;
        }
    };

    private NotificationManager push(String type) {
        Map<String, String> data = new HashMap<>();
        // the picture cannot load here: the notification goes out without it
        data.put("inviteData", "{\"type\":\"" + type + "\",\"facebookName\":\"Ana\",\"facebookPhotoUrl\":\"http://127.0.0.1:9/p\"}");
        data.put("alert", "Ana challenged you to a match");
        new OfflineFriendChallengeNotification().generateNotification(context, data, NO_INTENTS);
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void challengeIsPostedWithItsText() {
        NotificationManager manager = push("challenge");

        // The challenge is looked up by the id 57 it is expected to be posted under.
        Notification notification = shadowOf(manager).getNotification(57);
        assertNotNull(notification);
        assertEquals("Ana", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ana challenged you to a match", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_ID, notification.getChannelId());
        // The channel must also exist on the manager under the name "Friend challenges".
        assertEquals("Friend challenges", manager.getNotificationChannel(notification.getChannelId()).getName());
    }

    @Test
    public void unknownTypePostsNothing() {
        NotificationManager manager = push("party");

        // "party" is not a type the generator handles, so no notification of any id may be
        // recorded.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
