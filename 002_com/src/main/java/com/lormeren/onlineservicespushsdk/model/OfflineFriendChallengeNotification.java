package com.lormeren.onlineservicespushsdk.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lormeren.onlineservicespushsdk.AndroidUtils;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Builds and posts the notifications for the "challenge" and "install broadcast" push types. Both
 * types share one channel and use separate notification IDs.
 */
public class OfflineFriendChallengeNotification {

    private static final String TAG = "OffFriendChallengeNotif";
    /**
     * Fixed ID, so each new challenge push replaces the previous challenge notification instead of
     * stacking.
     */
    private final int OFFLINE_NOTIFICATION_ID = 57;

    /**
     * Differs from OFFLINE_NOTIFICATION_ID, so a broadcast never replaces a pending challenge and
     * vice versa.
     */
    private final int BROADCAST_NOTIFICATION_ID = 58;

    /**
     * Generate the notification to be shown with the Image and the data obtained through push as parameter.
     * @param context Context.
     * @param notificationData Data obtained through push.
     */
    public void generateNotification(Context context, Map<String, String> notificationData, OfflineFriendChallengeNotificationListener listener) {
        String inviteData = notificationData.get("inviteData");
        if (inviteData != null && !inviteData.isEmpty()) {
            OfflineFriendChallengeModel inviteDataModel = new GsonBuilder().create().fromJson(inviteData, OfflineFriendChallengeModel.class);
            // Unknown types are logged and dropped. A type that getType accepts but that is
            // neither CHALLENGE nor INSTALL_BROADCAST posts nothing and logs nothing.
            if (NotificationType.getType(inviteDataModel.getType()) != null) {
                if (NotificationType.CHALLENGE.getValue().equals(inviteDataModel.getType())) {
                    String facebookFriendName = inviteDataModel.getFacebookName();
                    String message = notificationData.get("alert");
                    // The listener receives the raw inviteData JSON string, not the parsed model.
                    PendingIntent pendingIntent = listener.loadChallengePendingIntent(context, inviteData);
                    new OfflineFriendChallengeNotification().generateOfflineChallengeNotification(context, OFFLINE_NOTIFICATION_ID, inviteDataModel, facebookFriendName, message, pendingIntent);
                } else if (NotificationType.INSTALL_BROADCAST.getValue().equals(inviteDataModel.getType())) {
                    String facebookFriendName = inviteDataModel.getFacebookName();
                    String message = notificationData.get("alert");
                    PendingIntent pendingIntent = listener.loadInstallBroadcastPendingIntent(context, inviteData);
                    new OfflineFriendChallengeNotification().generateInstallBroadcastNotification(context, BROADCAST_NOTIFICATION_ID, inviteDataModel, facebookFriendName, message, pendingIntent);
                }
            } else {
                Log.e(TAG, "Invalid notification type: " + notificationData.toString());
            }
        } else {
            Log.e(TAG, "There's no invite data: " + notificationData.toString());
        }
    }

    /**
     * Generate generic offline notification.
     * @param context Context.
     * @param inviteDataModel Data of offline notification.
     * @param facebookFriendName Facebook friend name.
     * @param message Message to be shown.
     * @param pendingIntent PendingIntent to open App.
     */
    public void generateOfflineChallengeNotification(Context context, int notificationId, OfflineFriendChallengeModel inviteDataModel, String facebookFriendName, String message, PendingIntent pendingIntent) {
        createNotificationChannel(context);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The picture is fetched synchronously over the network here. Android refuses network
        // access on the main thread, so this must run on a background thread.
        NotificationCompat.Builder builder = defineNotification(context, facebookFriendName, message,
                loadFacebookFriendProfilePicture(inviteDataModel.getFacebookPhotoUrl()));

        // Without a content intent, tapping only dismisses the notification (auto-cancel).
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Generate offline notification for install broadcast.
     * @param context Context.
     * @param inviteDataModel Data of offline notification.
     * @param facebookFriendName Facebook friend name.
     * @param message Message to be shown.
     * @param pendingIntent PendingIntent to open App.
     */
    public void generateInstallBroadcastNotification(Context context, int notificationId, OfflineFriendChallengeModel inviteDataModel, String facebookFriendName, String message, PendingIntent pendingIntent) {
        createNotificationChannel(context);
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = defineNotification(context, facebookFriendName, message,
                loadFacebookFriendProfilePicture(inviteDataModel.getFacebookPhotoUrl()));
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Define NotificationCompat.Builder with the data from resources.
     * @param context Context.
     * @param facebookFriendName Facebook friend name to show on title of the notification.
     * @param message Message to be shown on the notification.
     * @return NotificationCompat.Builder with full configuration.
     */
    private NotificationCompat.Builder defineNotification(Context context, String facebookFriendName, String message, Bitmap image) {
        // The icon name and colour come from string resources looked up by name. Color.parseColor
        // throws IllegalArgumentException unless the colour string is a valid format such as
        // "#RRGGBB".
        int iconId = AndroidUtils.getDrawableId(context,
                AndroidUtils.getStringResourceByName(context, PushConstants.OFFILINE_FRIEND_CHALLENGE_NOTIFICATION_ICON_NAME_ID));
        return new NotificationCompat.Builder(context, PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_ID)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setColor(Color.parseColor(AndroidUtils.getStringResourceByName(context, PushConstants.OFFILINE_FRIEND_CHALLENGE_NOTIFICATION_ICON_COLOR_ID)))
                .setSmallIcon(iconId)
                .setContentTitle(facebookFriendName)
                .setContentText(message)
                .setLargeIcon(image)
                .setAutoCancel(true);
    }

    /**
     * Load Facebook friend picture based on url.
     * @return Bitmap with the image.
     */
    private Bitmap loadFacebookFriendProfilePicture(String photoUrl) {
        Bitmap facebookFriendPhoto = null;
        try {
            // Transforms HTTP to HTTPS
            photoUrl = photoUrl.replace("http:", "https:");
            photoUrl += "/?width=120&height=120";
            URL url = new URL(photoUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // decodeStream returns null if the response is not a decodable image.
            try (InputStream inputStream = httpURLConnection.getInputStream()) {
                facebookFriendPhoto = BitmapFactory.decodeStream(inputStream);
            } finally {
                httpURLConnection.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "It wasn't possible to load the friend picture on offline challenge notification.");
        }
        return facebookFriendPhoto;
    }

    /**
     * Create Notification Channel required for notification to work on Android 8+.
     * @param context Context.
     */
    private void createNotificationChannel(Context context) {
        // Channels exist only on API 26+. Earlier versions ignore the channel ID passed to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_ID;
            String name = AndroidUtils.getStringResourceByName(context, PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_NAME_ID);
            String description = AndroidUtils.getStringResourceByName(context, PushConstants.OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_DESCRIPTION_ID);
            // High importance allows heads-up display. Re-creating an existing channel does not
            // change the importance the user or system already holds.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            } else {
                Log.e("NotificationChannel", "Notification Manager is null");
            }
        }
    }
}
