// Stand-in for the InMobi SDK's com.inmobi.sdk.InMobiSdk: the key of its GDPR consent object.
package com.inmobi.sdk;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
}
