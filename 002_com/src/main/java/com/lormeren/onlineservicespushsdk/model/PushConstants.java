package com.lormeren.onlineservicespushsdk.model;

/**
 * The channel of the offline friend challenge notifications, and the names of the string
 * resources that give its name, description, icon and colour.
 */
public class PushConstants {
    public static final String OFFILINE_FRIEND_CHALLENGE_NOTIFICATION_ICON_NAME_ID = "offline_friend_challenge_notification_icon_name";
    public static final String OFFILINE_FRIEND_CHALLENGE_NOTIFICATION_ICON_COLOR_ID = "offline_friend_challenge_notification_icon_color";
    public static final String OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_ID = "offline_friend_challenge";
    public static final String OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_NAME_ID = "offline_friend_challenge_notification_channel_name";
    public static final String OFFLINE_FRIEND_CHALLENGE_NOTIFICATION_CHANNEL_DESCRIPTION_ID = "offline_friend_challenge_notification_channel_description";
}
