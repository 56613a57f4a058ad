// Stand-in for the RevMob SDK's com.revmob.RevMob: starts the RevMob session of an activity and
// opens its ad link (no network: the listener is told the link was received and displayed).
package com.revmob;

import android.app.Activity;

public class RevMob {

    private static RevMob session;

    private final Activity activity;
    private final RevMobAdsListener listener;

    private RevMob(Activity activity, RevMobAdsListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** One session a process: a later start returns it. An activity is required. */
    public static RevMob startWithListener(Activity activity, RevMobAdsListener listener) {
        if (activity == null) {
            throw new IllegalArgumentException("RevMob needs an activity");
        }
        if (session == null) {
            session = new RevMob(activity, listener);
        }
        return session;
    }

    public void openAdLink(Activity activity, RevMobAdsListener listener) {
        listener.onRevMobAdReceived();
        listener.onRevMobAdDisplayed();
    }
}
