// Stand-in for the Amazon Publisher Services SDK's com.amazon.device.ads.AdRegistration: registers
// the app id and keeps the MRAID and testing settings.
package com.amazon.device.ads;

import android.content.Context;

/**
 * Unlike the APS SDK, which starts up, this stub ignores the context and only stores settings.
 */
public class AdRegistration {

    private static AdRegistration instance;
    private static String[] mraidSupportedVersions = new String[0];
    private static MRAIDPolicy mraidPolicy;
    private static boolean testing;

    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) {
            instance = new AdRegistration(appId);
        }
        return instance;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }
}
