/*
 * Adapts a Millennial Media inline banner to AdMob's custom-event banner mediation.
 * requestBannerAd initializes the SDK once per instance and maps the requested size through
 * normalizeSize. It then builds an MMAdView inside a centering FrameLayout and attaches a listener
 * that forwards load, failure and tap events to the AdMob listener on the UI thread. Finally it
 * starts the request on the UI thread. Every step uses the activity from AdManager, not the
 * context argument, and onDestroy detaches the listener and drops the view reference.
 */
package com.lormeren.smartads.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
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
     * Set only after MMSDK.initialize returns without throwing, so a failed initialization is
     * tried again on this instance's next request.
     */
    private boolean initialized = false;
    /**
     * Replaced with a fresh view on every request; onDestroy clears it.
     */
    private MMAdView mInlineAd = null;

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

        // The field is still null if onDestroy runs before any request, or already null on a
        // second onDestroy.
        if (mInlineAd != null) {
            mInlineAd.setListener(null);
            mInlineAd = null;
        }

    }

    /**
     * Converts density-independent units to pixels, truncating toward zero; for example, 50 at
     * density 2.0 gives 100.
     */
    private static int dip(int pix, Context c) {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pix, c.getResources().getDisplayMetrics());
    }

    /**
     * Only a smart banner (full width and auto height) is rewritten; every other size is returned
     * unchanged. The screen's pixel width is compared against 728 converted to pixels.
     */
    private AdSize normalizeSize(Activity activity, AdSize size) {

        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;

        if (size.isAutoHeight() && size.isFullWidth()) {

            // At density 2.0 the threshold is 1456 px. A width of 1600 gives 728x90, landscape
            // 1280x720 gives 1x1, and portrait 720x1280 gives 320x50. A width exactly at the
            // threshold takes this first branch.
            if (width >= dip(728, activity)) {
                size = new AdSize(728, 90);
            } else if (width > height && width <= dip(728, activity)) {
                log("MM-ADMOB - Millennial does not support smartphone landscape banner sizes.");
                // The request still goes ahead with this 1x1 size; nothing here fails it.
                size = new AdSize(1, 1);
            } else {
                // width <= height
                size = new AdSize(320, 50);
            }
        }

        return size;
    }

    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter,
                                AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        log("requestBannerAd:  network: Millennial ");

        if (!initialized) {
            try {
                MMSDK.initialize(AdManager.instance().getActivity());
                initialized = true;
            } catch (Exception e) {
                // The failure is posted to the UI thread, and the method returns before any view
                // is created.
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }
                });
                return;
            }
        }

        // The normalized width and height are in dp; they are converted to pixels only for the
        // layout parameters below.
        AdSize mmAdSize = normalizeSize(AdManager.instance().getActivity(), size);

        // create and configure
        mInlineAd = new MMAdView(AdManager.instance().getActivity());
        mInlineAd.setWidth(mmAdSize.getWidth());
        mInlineAd.setHeight(mmAdSize.getHeight());
        mInlineAd.setId(R.id.ad_view_container);

        FrameLayout.LayoutParams wrappedLayoutParams;
        // A smart banner fills the parent's width at the chosen height, for example 90 dp for
        // 728x90. Other sizes get exact pixel dimensions.
        if (size.isAutoHeight() && size.isFullWidth()) {
            wrappedLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dip(mmAdSize.getHeight(), AdManager.instance().getActivity()),
                    Gravity.CENTER);

        } else {
            wrappedLayoutParams = new FrameLayout.LayoutParams(
                    dip(mmAdSize.getWidth(), AdManager.instance().getActivity()),
                    dip(mmAdSize.getHeight(), AdManager.instance().getActivity())
            );
        }

        mInlineAd.setApid(serverParameter);

        // wrap the ad view in a centered container
        final FrameLayout wrappedAdView = new FrameLayout(AdManager.instance().getActivity());
        wrappedAdView.setForegroundGravity(Gravity.CENTER);
        wrappedAdView.addView(mInlineAd, wrappedLayoutParams);

        // The listener is attached before getAd runs below. The overlay and caching callbacks are
        // left empty.
        mInlineAd.setListener(new RequestListener() {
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
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The wrapping container, not the bare MMAdView, is handed to AdMob, so
                        // the centering layout is what gets displayed.
                        listener.onAdLoaded(wrappedAdView);
                    }
                });
            }

            @Override
            public void requestFailed(MMAd mmAd, MMException e) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every Millennial failure maps to no-fill, whatever the exception says.
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                });
            }

            @Override
            public void onSingleTap(MMAd mmAd) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One tap is reported as both a click and an open.
                        listener.onAdClicked();
                        listener.onAdOpened();
                    }
                });
            }
        });

        // request the ad on the UI thread
        AdManager.instance().getActivity().runOnUiThread(new Runnable() {
            // A new MMRequest with no targeting set is attached just before getAd.
            @Override
            public void run() {

                // build request object
                MMRequest request = new MMRequest();

                // set it on ad
                mInlineAd.setMMRequest(request);

                // get the ad
                mInlineAd.getAd();
            }
        });
    }

    private void log(String message) {
        // Each message is prefixed with the runtime class name, so entries from different adapters
        // can be told apart.
        MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), message));
    }
}
