// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAdDisplayListener: an ad shown and hidden.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
