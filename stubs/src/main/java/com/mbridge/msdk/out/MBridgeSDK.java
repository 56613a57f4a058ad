// Stand-in for the Mintegral SDK object that MBridgeSDKFactory hands out: keeps the consent and
// do-not-track settings.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDK {

    private int consentStatus;
    private boolean doNotTrack;

    MBridgeSDK() {
    }

    public void setConsentStatus(Context context, int status) {
        consentStatus = status;
    }

    public void setDoNotTrackStatus(boolean status) {
        doNotTrack = status;
    }
}
