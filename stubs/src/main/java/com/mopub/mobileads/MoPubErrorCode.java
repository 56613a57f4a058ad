// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode: why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID,
    NETWORK_NO_FILL
}
