/*
 * Loads Millennial Media banners for AdMob as a custom event. requestBannerAd initializes MMSDK
 * once per instance and maps the requested size through normalizeSize. It builds an MMAdView at
 * that size and wraps it in a FrameLayout. It attaches a RequestListener that passes load, failure
 * and tap events to the AdMob listener on the UI thread. Finally it posts the ad request itself to
 * the UI thread. AdMob receives the wrapping FrameLayout, not the MMAdView, and onDestroy detaches
 * the listener and drops the view.
 */
package com.lormeren.smartads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class CustomMillennialBanner implements CustomEventBanner {

    /**
     * Replaced on each request and set to null by onDestroy.
     */
    private MMAdView mInlineAd;
    /**
     * Tracked per instance, so each new adapter object calls MMSDK.initialize again on its first
     * request.
     */
    private boolean initialized = false;

    public CustomMillennialBanner() {
        log("instance created for Millennial Banner....");
    }

    @Override
    public void onPause() {
        log("onPause...");
    }

    @Override
    public void onResume() {
        log("onResume...");
    }

    @Override
    public void onDestroy() {
        log("onDestroy...");

        if (mInlineAd != null) {
            mInlineAd.setListener(null);
            mInlineAd = null;
        }
    }

    /**
     * Treats its argument as density-independent pixels and returns device pixels; at density 2.0,
     * 728 becomes 1456.
     */
    private static int dip(int _pixels, android.content.Context _context) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _pixels, _context.getResources().getDisplayMetrics());

    }

    /**
     * Maps a smart (full width, auto height) banner request to one of the
     * fixed Millennial Media banner sizes.
     */
    private AdSize normalizeSize(Activity a, AdSize requestedSize) {
        // Screen size in device pixels, compared below against thresholds converted from dp.
        int width = a.getResources().getDisplayMetrics().widthPixels;
        int height = a.getResources().getDisplayMetrics().heightPixels;

        /*
         * They have the following adSizes.
         * 320x50 (phone)
         * 728x90 (tablet)
         */
        if (requestedSize.isAutoHeight() && requestedSize.isFullWidth()) {
            if (width >= dip(728, a)) return new AdSize(728, 90);
            if (width > height && width <= dip(728, a)){
                log("MM-ADMOB - Millennial does not support smartphone landscape banner sizes.");
                return new AdSize(1,1); //return unused size to throw error in request
            }
            return new AdSize(320, 50);
        } else {
            return requestedSize;
        }
    }

    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String serverParameter,
                                AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        log("requestBannerAd:  network: Millennial ");

        // On failure the error is posted to the UI thread and the method returns before any view
        // is created; initialized stays false, so the next request tries again.
        if(!initialized){
            try {
                MMSDK.initialize(AdManager.instance().getActivity());
                initialized = true;
            } catch (Exception e) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                });
                return;
            }
        }

        //Configure banner size
        AdSize mmSize = normalizeSize(AdManager.instance().getActivity(), size);
        mInlineAd = new MMAdView(AdManager.instance().getActivity());
        // The view gets the raw size values from mmSize, while the layout params below convert
        // them to device pixels.
        mInlineAd.setWidth(mmSize.getWidth());
        mInlineAd.setHeight(mmSize.getHeight());
        // Every banner view gets the same id from the library's resources.
        mInlineAd.setId(R.id.ad_view_container);

        FrameLayout.LayoutParams wrappedLayoutParams;
        // A smart banner fills the parent width at the converted height and is centered; any other
        // size gets an exact converted width and height.
        if (size.isAutoHeight() && size.isFullWidth()) {
            wrappedLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    dip(mmSize.getHeight(), AdManager.instance().getActivity()), Gravity.CENTER);
        } else {
            wrappedLayoutParams = new FrameLayout.LayoutParams(dip(mmSize.getWidth(), AdManager.instance().getActivity()),
                    dip(mmSize.getHeight(), AdManager.instance().getActivity()));
        }

        // The AdMob server parameter is used as the Millennial APID.
        mInlineAd.setApid(serverParameter);
        final FrameLayout wrappedAdView = new FrameLayout(AdManager.instance().getActivity());
        wrappedAdView.setForegroundGravity(Gravity.CENTER);
        wrappedAdView.addView(mInlineAd, wrappedLayoutParams);

        //Prepare Ad to be shown
        RequestListener rl = new RequestListener() {

            // Overlay and caching events are not forwarded to AdMob.
            @Override
            public void MMAdOverlayLaunched(MMAd mmAd) {
            }

            @Override
            public void MMAdOverlayClosed(MMAd mmAd) {
            }

            @Override
            public void MMAdRequestIsCaching(MMAd mmAd) {
            }

            @Override
            public void requestCompleted(MMAd mmAd) {
                // SDK callbacks are posted to the UI thread before reaching the AdMob listener,
                // and the wrapper is passed as the loaded view.
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onAdLoaded(wrappedAdView);
                    }
                });
            }

            @Override
            public void requestFailed(MMAd mmAd, MMException e) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The Millennial exception is discarded; every failure is reported as no
                        // fill.
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                });
            }

            @Override
            public void onSingleTap(MMAd mmAd) {
                // A tap is reported as a click followed by an open; leaving the app is not
                // reported.
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        listener.onAdClicked();
                        listener.onAdOpened();
                    }
                });
            }
        };
        mInlineAd.setListener(rl);

        // The request is configured and issued on the UI thread, so requestBannerAd returns before
        // loading starts.
        AdManager.instance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                //Display ad
                mInlineAd.setMMRequest(new MMRequest());
                mInlineAd.getAd();
            }
        });
    }

    /**
     * Prefixes each message with the class name before passing it to the shared mediation logger.
     */
    private void log(String text) {
        MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), text));
    }
}
