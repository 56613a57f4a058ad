/*
 * Forwards each AdMob AdListener callback to a SmartAd.Listener and passes along the view object
 * it was given, so one listener can tell which ad view fired; while listener is null, every
 * callback does nothing.
 */
package com.lormeren.smartads;

import com.google.android.gms.ads.AdListener;

class AdListenerImpl extends AdListener
{
    public SmartAd.Listener listener;
    /**
     * Handed back unchanged as the first argument of each forwarded call; MediumRectAd sets it to
     * the AdView this adapter is attached to.
     */
    public Object view;

    @Override
    public void onAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded(view);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (listener != null) {
            listener.onAdFailedToLoad(view, errorCode);
        }
    }

    @Override
    public void onAdOpened() {
        if (listener != null) {
            listener.onAdOpened(view);
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdClosed(view);
        }
    }

    @Override
    public void onAdLeftApplication() {
        if (listener != null) {
            listener.onAdLeftApplication(view);
        }
    }
}
