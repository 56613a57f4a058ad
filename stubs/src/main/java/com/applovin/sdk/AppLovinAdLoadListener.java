// Stand-in for the AppLovin SDK's com.applovin.sdk.AppLovinAdLoadListener: the result of a load.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {

    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
