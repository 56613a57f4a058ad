package com.lormeren.onlineservicespushsdk.model;

/**
 * The "inviteData" JSON of a push, read with Gson.
 */
public class OfflineFriendChallengeModel {

    private String type;
    private String facebookName;
    private String facebookPhotoUrl;

    public String getType() {
        return type;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getFacebookPhotoUrl() {
        return facebookPhotoUrl;
    }
}
