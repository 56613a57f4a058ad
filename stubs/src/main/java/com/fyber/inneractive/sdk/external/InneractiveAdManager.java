// Stand-in for the DT Exchange (Fyber) SDK's InneractiveAdManager: keeps the GDPR consent and TC
// string.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {

    private static boolean gdprConsent;
    private static String gdprConsentString;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }
}
