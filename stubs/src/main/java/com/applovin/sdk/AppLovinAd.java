// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAd: one loaded ad.
package com.applovin.sdk;

public class AppLovinAd {

    private static long nextIdNumber = 1;

    private final AppLovinAdSize size;
    private final long adIdNumber;

    AppLovinAd(AppLovinAdSize size) {
        this.size = size;
        this.adIdNumber = nextIdNumber++;
    }

    public long getAdIdNumber() {
        return adIdNumber;
    }

}
