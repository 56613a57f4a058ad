/*
 * Records custom-event callbacks for the tests as short labels in call order. It implements both
 * listener interfaces, so one recorder serves banner and interstitial events. A failure is stored
 * as "failed " followed by its error code.
 */
package com.lormeren.smartads.mediation;

import android.view.View;

import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.List;

/** The mediation SDK's side: keeps what a custom event reports, in order. */
public class RecordingListener implements CustomEventBannerListener, CustomEventInterstitialListener {
    /**
     * Public and unsynchronized. Tests read it after idling the main looper, once callbacks have
     * been delivered.
     */
    public final List<String> events = new ArrayList<>();
    public View view;

    /**
     * Only this overload keeps the view; the no-argument one leaves view as it was.
     */
    @Override public void onAdLoaded(View view) { this.view = view; events.add("loaded"); }
    @Override public void onAdLoaded() { events.add("loaded"); }
    @Override public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
    @Override public void onAdClicked() { events.add("clicked"); }
    @Override public void onAdOpened() { events.add("opened"); }
    @Override public void onAdClosed() { events.add("closed"); }
    @Override public void onAdLeftApplication() { events.add("left"); }
}
