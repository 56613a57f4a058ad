// Stand-in for the Chartboost SDK's com.chartboost.sdk.privacy.model.GDPR: a GDPR data use consent.
package com.chartboost.sdk.privacy.model;

public class GDPR {

    private final GDPR_CONSENT consent;

    public GDPR(GDPR_CONSENT consent) {
        this.consent = consent;
    }

    public enum GDPR_CONSENT {
        NON_BEHAVIORAL,
        BEHAVIORAL
    }
}
