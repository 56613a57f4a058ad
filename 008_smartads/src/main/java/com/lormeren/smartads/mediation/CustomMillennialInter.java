/*
 * Loads and shows Millennial Media interstitials for AdMob as a custom event.
 * requestInterstitialAd stores the listener and initializes MMSDK once per instance. It creates an
 * MMInterstitial whose APID is the server parameter, with a listener that posts each SDK event to
 * the UI thread before calling AdMob. It then fetches on the UI thread. showInterstitial displays
 * the ad only when Millennial reports one available. onDestroy detaches the SDK listener and drops
 * the interstitial, but keeps the AdMob listener.
 */
package com.lormeren.smartads.mediation;

import android.content.Context;
import android.os.Bundle;

import com.lormeren.smartads.AdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

/**
 * Class to setup the event of Millennial mediation
 *
 */
public class CustomMillennialInter implements CustomEventInterstitial{
	
	/**
	 * Set on each request and read by the UI-thread runnables; onDestroy does not clear it.
	 */
	private CustomEventInterstitialListener mInterstitialListener;
	private MMInterstitial mMillennialInterstitial;
    /**
     * Becomes true only after MMSDK.initialize returns without throwing, so a failed initialize is
     * retried on the next request.
     */
    private boolean initialized;
	
	public CustomMillennialInter() {
        log("instance created for Millennial Interstitial....");
		initialized = false;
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
		// Detaches the listener first, so SDK events for the dropped interstitial no longer reach
		// AdMob.
		if(mMillennialInterstitial != null){
			mMillennialInterstitial.setListener(null);
			mMillennialInterstitial = null;
		}
	}

	@Override
	public void requestInterstitialAd(Context context,
			CustomEventInterstitialListener listener, String serverParameter,
			MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
		
		log("requestInterstitialAd:  network: Millennial ");
		
		mInterstitialListener = listener;

		if(!initialized){
            try {
				MMSDK.initialize(AdManager.instance().getActivity());
	            initialized = true;
			} catch (Exception e) {
                // The listener field is assigned before this point, so the posted failure reaches
                // the current request's listener.
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    	mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    }	
                });
				return;
			}
            
        }

		//Prepare the interstitial and callback
        mMillennialInterstitial = new MMInterstitial(context);
        mMillennialInterstitial.setApid(serverParameter);
        mMillennialInterstitial.setListener(new RequestListener(){
			@Override
			public void MMAdOverlayLaunched(MMAd mmAd) {
	            // Overlay launch and close map to AdMob's open and close.
	            AdManager.instance().getActivity().runOnUiThread(new Runnable() {
	                public void run() {
	                	mInterstitialListener.onAdOpened();
	                }	
	            });
			}
			@Override
			public void MMAdOverlayClosed(MMAd mmAd) {
                AdManager.instance().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                    	mInterstitialListener.onAdClosed();
                    }	
                });
			}
			// Caching progress is not forwarded to AdMob.
			@Override
			public void MMAdRequestIsCaching(MMAd mmAd) {}
			@Override
			public void requestCompleted(MMAd mmAd) {
	            AdManager.instance().getActivity().runOnUiThread(new Runnable() {
	                public void run() {
	                	mInterstitialListener.onAdLoaded();
	                }	
	            });
			}
			@Override
			public void requestFailed(MMAd mmAd, MMException e) {
	            AdManager.instance().getActivity().runOnUiThread(new Runnable() {
	                public void run() {
	                	mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
	                }	
	            });
			}
			@Override
			public void onSingleTap(MMAd mmAd) {
	            AdManager.instance().getActivity().runOnUiThread(new Runnable() {
	                public void run() {
	                	mInterstitialListener.onAdClosed();
	                }	
	            });
			}
        	
        });

        // setMMRequest runs before fetch on the UI thread; the outcome returns through
        // requestCompleted or requestFailed.
        AdManager.instance().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mMillennialInterstitial.setMMRequest(new MMRequest());
                mMillennialInterstitial.fetch();
            }	
        });
	}

	@Override
    public void showInterstitial(){
        log("showInterstitial...");
        
        // Assumes a request has created the interstitial and onDestroy has not cleared it, since
        // the field is used without a null check.
        if(this.mMillennialInterstitial.isAdAvailable()) {
            // display is posted to the UI thread and runs after this method returns; a display that
            // fails there is reported to AdMob.
            AdManager.instance().getActivity().runOnUiThread(new Runnable() {
            	@Override
            	public void run() {
            		try {
            			mMillennialInterstitial.display();
            		} catch (MMException e) {
            			// A display failure is reported through onAdFailedToLoad with an
            			// internal-error code.
            			mInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            		}
				}
			});
        } else {
            // When no ad is available, only a log line is written and AdMob gets no callback.
            log("showInterstitial called before Millennial's ad was loaded.");
        }
    }
	
	/**
	 * Prefixes each message with the class name before passing it to the shared mediation logger.
	 */
	private void log(String text){
		MediationInformationHelper.instance().log(String.format("(%s) %s", getClass().getName(), text));
    }
}
