// Stand-in for Google Mobile Ads' AdListener: what a banner or native loader reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(LoadAdError loadAdError) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdClicked() {}

    public void onAdImpression() {}

    public void onAdSwipeGestureClicked() {}
}
