package com.lormeren.smartads;

import android.app.Activity;

import java.util.HashMap;

/**
 * The one SmartAdsAPI of the app. Every ad it creates reports to a listener that posts the ad's
 * life on AdManagerEvents, with the ad under "ad": konReceiveAd (and konBannerMetrics for a
 * banner, whose size and place are then known), konNoFill, konFailedToReceiveAd,
 * konReadyToPresent (with "willShow"), konPresentScreen, konDismissScreen and konLeaveApplication.
 */
public class SmartAdsManager extends SmartAdsAPI {

	private static SmartAdsManager instance;

	public static void createInstance(Activity activity) {
		if (instance == null) {
			instance = new SmartAdsManager(activity);
		}
	}

	public static SmartAdsManager instance() {
		return instance;
	}

	private SmartAdsManager(Activity activity) {
		super(activity);

		listener = new SmartAd.SmartAdListener() {
			@Override
			public void onReceiveAd(SmartAd ad, int index) {
				post(AdManagerEvents.ON_RECEIVE_AD, ad);
				if (ad instanceof SmartBanner) {
					post(AdManagerEvents.ON_BANNER_METRICS, ad);
				}
			}

			@Override
			public void onNoFill(SmartAd ad, int index) {
				post(AdManagerEvents.ON_NO_FILL, ad);
			}

			@Override
			public void onFailedToReceiveAd(SmartAd ad, int error, int index) {
				post(AdManagerEvents.ON_FAILED_TO_RECEIVE_AD, ad);
			}

			@Override
			public void onReadyToPresent(SmartAd ad, int index, boolean willShow) {
				HashMap<String, Object> userInfo = new HashMap<String, Object>();
				userInfo.put("ad", ad);
				userInfo.put("willShow", willShow);
				AdManagerEvents.post(AdManagerEvents.ON_READY_TO_PRESENT, userInfo);
			}

			@Override
			public void onPresentScreen(SmartAd ad, int index) {
				post(AdManagerEvents.ON_PRESENT_SCREEN, ad);
			}

			@Override
			public void onDismissScreen(SmartAd ad, int index) {
				post(AdManagerEvents.ON_DISMISS_SCREEN, ad);
			}

			@Override
			public void onLeaveApplication(SmartAd ad, int index) {
				post(AdManagerEvents.ON_LEAVE_APPLICATION, ad);
			}
		};
	}

	private static void post(String event, SmartAd ad) {
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("ad", ad);
		AdManagerEvents.post(event, userInfo);
	}
}
