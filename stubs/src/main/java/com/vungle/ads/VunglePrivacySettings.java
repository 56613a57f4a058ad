// Stand-in for the Vungle SDK's com.vungle.ads.VunglePrivacySettings: keeps the GDPR status and the
// consent message version.
package com.vungle.ads;

public class VunglePrivacySettings {

    private static boolean gdprStatus;
    private static String consentMessageVersion;

    public static void setGDPRStatus(boolean optIn, String messageVersion) {
        gdprStatus = optIn;
        consentMessageVersion = messageVersion;
    }
}
