// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAd: one loaded ad.
package com.applovin.sdk;

public class AppLovinAd {

    private final AppLovinAdSize size;

    AppLovinAd(AppLovinAdSize size) {
        this.size = size;
    }

}
