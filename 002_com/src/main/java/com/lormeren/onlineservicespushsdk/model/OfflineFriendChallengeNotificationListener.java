package com.lormeren.onlineservicespushsdk.model;

import android.app.PendingIntent;
import android.content.Context;

/**
 * Given by the app: the intents that a tap on each kind of notification opens. Each gets the raw
 * invite data JSON and may return null.
 */
public interface OfflineFriendChallengeNotificationListener {

    PendingIntent loadChallengePendingIntent(Context context, String inviteData);

    PendingIntent loadInstallBroadcastPendingIntent(Context context, String inviteData);
}
