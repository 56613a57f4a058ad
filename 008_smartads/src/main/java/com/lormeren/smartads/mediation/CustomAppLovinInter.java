/*
 * Loads and shows AppLovin interstitials for AdMob as a custom event. requestInterstitialAd stores
 * the context and listener and asks AppLovin for the next interstitial. A received ad is kept in
 * lastAd, and AdMob is told it loaded. showInterstitial later builds a dialog on AdManager's
 * activity, shows lastAd, and forwards display and hide as open and close. onDestroy clears all
 * three fields, so late load callbacks are dropped and later show calls do nothing.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Class to setup the event of AppLovin mediation
 *
 */
public class CustomAppLovinInter implements CustomEventInterstitial{
	
	private CustomEventInterstitialListener mListener;
	private Context context;
	/**
	 * Set only when a load succeeds; showing does not clear it, so it stays until onDestroy or the
	 * next received ad.
	 */
	private AppLovinAd lastAd;
	
	public CustomAppLovinInter() {
		log("instance created for AppLovin Interstitial....");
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
		lastAd = null;
		context = null;
		mListener = null;
	}

	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		
		log("requestInterstitialAd:  network: AppLovin ");
		
		this.context = context;
		this.mListener = listener;
	
		AppLovinSdk.getInstance(AdManager.instance().getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
			
			@Override
			public void failedToReceiveAd(int error) {
				// The null check drops a result that arrives after onDestroy; the AppLovin error
				// code is replaced by no fill.
				if (mListener != null) mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
			
			@Override
			public void adReceived(AppLovinAd ad) {
				if (mListener == null) return;
				// Stored before onAdLoaded so that a showInterstitial triggered by that callback
				// already finds the ad.
				lastAd = ad;
				mListener.onAdLoaded();
			}
		});
	}

	@Override
	public void showInterstitial(){
		log("showInterstitial...");
		
		// If no ad has loaded yet or onDestroy has run, show returns silently and AdMob gets no
		// callback.
		if (lastAd == null) return;
		if (context == null) return;
		if (mListener == null) return;
		
		//Show custom interstitial
		AppLovinInterstitialAdDialog interstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), AdManager.instance().getActivity());
        // Only display and hide are forwarded; clicks on the interstitial are not reported to
        // AdMob.
        interstitial.setAdDisplayListener(new AppLovinAdDisplayListener()
        {
            public void adDisplayed(AppLovinAd ad)
            {
            	mListener.onAdOpened();
            }

            public void adHidden(AppLovinAd ad)
            {
            	mListener.onAdClosed();
            }
        });
        // Renders the stored ad object; the dialog takes no new ad from the service.
        interstitial.showAndRender(lastAd);
	}
	
	private void log(String text){
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), text));
    }
}
