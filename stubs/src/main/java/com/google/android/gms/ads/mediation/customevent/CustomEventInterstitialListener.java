// Stand-in for Google Mobile Ads' com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener:
// what an interstitial custom event reports back to the SDK.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
