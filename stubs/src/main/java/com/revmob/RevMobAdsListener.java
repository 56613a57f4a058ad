// Stand-in for the RevMob SDK's com.revmob.RevMobAdsListener: the listener of a RevMob session.
// Only the callbacks that the calling code overrides (AppOfDay's ad link) are here.
package com.revmob;

public class RevMobAdsListener {

    public void onRevMobAdReceived() {
    }

    public void onRevMobAdDisplayed() {
    }
}
