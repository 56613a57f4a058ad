// Stand-in for the Pangle mediation adapter's com.google.ads.mediation.pangle.PangleMediationAdapter:
// keeps the GDPR and PA consent values handed to Pangle.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {

    private static int gdprConsent = -1;
    private static int paConsent = -1;

    public static void setGDPRConsent(int consent) {
        gdprConsent = consent;
    }

    public static void setPAConsent(int consent) {
        paConsent = consent;
    }
}
