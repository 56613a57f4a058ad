/*
 * Runs Chartboost interstitials for AdMob as a custom event, always at the location "Default".
 * requestInterstitialAd parses the server parameter into an app id and signature and starts
 * Chartboost. It installs a delegate that relays cache, fail, display, click and close events to
 * the AdMob listener. It then runs onCreate and onStart with AdManager's activity and either
 * reports a cached interstitial at once or caches one. showInterstitial only asks Chartboost to
 * show; the results arrive through the delegate. The pause, resume and destroy callbacks call
 * Chartboost's matching static methods.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Class to setup the event of chartboost mediation
 * 
 */

public class CustomChartboostInter implements CustomEventInterstitial {

    private CustomEventInterstitialListener mListener;

    private Context context;
    /**
     * Used for every hasInterstitial, cacheInterstitial and showInterstitial call, so all
     * instances share one Chartboost location.
     */
    private String mLocation = "Default";

    public CustomChartboostInter() {
        log("instance created for Chartboost Interstitial....");
    }

    @Override
    public void onPause() {
        log("onPause...");
        Chartboost.onPause(AdManager.instance().getActivity());
    }

    @Override
    public void onResume() {
        log("onResume...");
        Chartboost.onResume(AdManager.instance().getActivity());
    }

    @Override
    public void onDestroy() {
        log("onDestroy...");
        Chartboost.onDestroy(AdManager.instance().getActivity());
        context = null;
        mListener = null;
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest,
            Bundle customEventExtras) {
        log("requestInterstitialAd:  network: Chartboost ");

        this.context = context;
        mListener = listener;

        // Server parameter holds "appId,appSignature"
        String gameId, gameSignature;
        // Example: "abc,def" gives id "abc" and signature "def". "abc", "a,b,c" or "abc," (split
        // drops the trailing empty string, leaving length 1) fail with an internal error before
        // Chartboost is started.
        String[] values = serverParameter.split(",");
        if (values.length != 2) {
            mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }

        gameId = values[0];
        gameSignature = values[1];

        try {
			Chartboost.startWithAppId(AdManager.instance().getActivity(), gameId, gameSignature);
			// The delegate is set statically, so it replaces any delegate installed by an earlier
			// instance and reports to this instance's mListener.
			Chartboost.setDelegate(new ChartboostDelegate() {
				@Override
				public void didCacheInterstitial(String location) {
					super.didCacheInterstitial(location);
					// Load results are dropped when onDestroy has already cleared the listener.
					if (mListener != null) {
						mListener.onAdLoaded();
					}
				}
	
				@Override
				public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
					super.didFailToLoadInterstitial(location, error);
					if (mListener != null) {
						mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
					}
				}
	
				// Both dismiss and close are forwarded as onAdClosed, each time Chartboost reports
				// either one.
				@Override
				public void didDismissInterstitial(String location) {
					super.didDismissInterstitial(location);
					mListener.onAdClosed();
				}
	
				@Override
				public void didCloseInterstitial(String location) {
					super.didCloseInterstitial(location);
					mListener.onAdClosed();
				}
	
				@Override
				public void didClickInterstitial(String location) {
					super.didClickInterstitial(location);
					mListener.onAdClicked();
				}
	
				@Override
				public void didDisplayInterstitial(String location) {
					super.didDisplayInterstitial(location);
					mListener.onAdOpened();
				}
			});
	
			// The lifecycle start runs after the delegate is installed, and always with
			// AdManager's activity rather than the context passed in.
			Chartboost.onCreate(AdManager.instance().getActivity());
			Chartboost.onStart(AdManager.instance().getActivity());

			// Report an already cached interstitial right away, otherwise cache one
			if(Chartboost.hasInterstitial(mLocation)){
				// Calls the installed delegate directly, so AdMob's onAdLoaded fires synchronously
				// before requestInterstitialAd returns.
				Chartboost.getDelegate().didCacheInterstitial(mLocation);
			}else{
				Chartboost.cacheInterstitial(mLocation);
			}
		} catch (NullPointerException e) {
			mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
		} catch (IllegalStateException e){
			mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
		}
    }

    @Override
    public void showInterstitial() {
    	log("showInterstitial...");
    	// Nothing checks whether an interstitial is cached; the outcome is reported only through
    	// the delegate callbacks.
    	Chartboost.showInterstitial(mLocation);
    }

    private void log(String text) {
    	MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), text));
    }
}
