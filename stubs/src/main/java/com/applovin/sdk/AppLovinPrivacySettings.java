// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinPrivacySettings: keeps the user's
// consent.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
    }
}
