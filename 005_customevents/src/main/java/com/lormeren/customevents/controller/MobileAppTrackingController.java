/*
 * Wires in the MobileAppTracker SDK: the tracker is initialised with the advertiser id and
 * conversion key and given the device's Android ID. Of the NetworkProtocol callbacks, only
 * setExistingUser and onResume act; every counted, ad and custom event is ignored. Each resume
 * records referral sources from the resuming activity and then measures a session.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;
import com.mobileapptracker.MobileAppTracker;

public class MobileAppTrackingController implements NetworkProtocol {
	private Logger logger;
	
	private MobileAppTracker tracker;
	
	public MobileAppTrackingController(Context ctx, String advertiserId, String conversionKey) {
		CustomEventsInformationHelper.instance();
		
		this.logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
		
		this.tracker = MobileAppTracker.init(ctx, advertiserId, conversionKey);
		
		this.tracker.setAndroidId(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	@Override
	public void setExistingUser() {
		this.tracker.setExistingUser(true);
	}

	@Override
	public void registerCustomEvent(String eventName, String eventValue) { }
	
	@Override
	public void registerClickOfFullScreen300x250() { }
	
	@Override
	public void registerClickOfInterstitial() { }
	
	@Override
	public void registerClickOfStandardBanner() { }
	
	@Override
	public void registerImpressionOfFullScreen300x250() { }
	
	@Override
	public void registerImpressionOfInterstitial() { }
	
	@Override
	public void registerImpressionOfStandardBanner() { }

	@Override
	public void registerAppOpenedToday() { }

	@Override
	public void registerEndOfGame() { }
	
	@Override
	public void registerMinutesPlayed(float minutesPlayed) { }

	@Override
	public void onResume(Activity activity) {
		// Referral data is taken from this activity before the session is measured.
		this.tracker.setReferralSources(activity);
		this.tracker.measureSession();
	}
}
