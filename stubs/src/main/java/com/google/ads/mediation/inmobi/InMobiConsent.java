// Stand-in for the InMobi mediation adapter's com.google.ads.mediation.inmobi.InMobiConsent: keeps
// the GDPR consent object handed to InMobi.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {

    private static JSONObject consent;

    public static void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }
}
