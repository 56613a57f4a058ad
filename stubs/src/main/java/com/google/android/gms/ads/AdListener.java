// Stand-in for Google Mobile Ads' ad listener (com.google.android.gms.ads.AdListener): every
// callback is empty, for the caller to override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
