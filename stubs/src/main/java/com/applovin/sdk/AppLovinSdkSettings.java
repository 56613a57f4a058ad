// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinSdkSettings: the user identifier and the
// verbose logging flag.
package com.applovin.sdk;

public class AppLovinSdkSettings {

    private String userIdentifier;
    private boolean verboseLogging;

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }
}
