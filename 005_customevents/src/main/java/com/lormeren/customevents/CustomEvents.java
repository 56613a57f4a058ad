/*
 * Keeps one process-wide instance that passes each app and ad event on to a list of network
 * controllers. It also works out two events itself: a once-per-calendar-day open and the whole
 * minutes between resume and pause. createInstance must run before instance(). setupApplication
 * rebuilds the network list, so setupMobileAppTracker has to be called after it or its controller
 * is dropped. onResume must come before onPause so the session start time is set. The last day
 * counted is kept in default shared preferences, so the daily event survives restarts.
 */
package com.lormeren.customevents;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.controller.FacebookEventsController;
import com.lormeren.customevents.controller.GoogleEventsController;
import com.lormeren.customevents.controller.MobileAppTrackingController;
import com.lormeren.customevents.controller.NetworkProtocol;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomEvents {
	private static final String SAVED_LAST_DAY_APP_WAS_OPEN_KEY = "last_day_app_open_key";
	private static CustomEvents instance;
	
	private Context appCtx;
	
	private Logger logger;
	
	private int lastDayAppWasOpened;
	private long appOpenedTime;
	
	private List<NetworkProtocol> networks;
	
	private String application;

	/**
	 * Only the first call has any effect; later calls, even with another context, leave the logger
	 * and the instance untouched.
	 */
	public static void createInstance(Context ctx) {
		if(instance == null) {
			Logger.create(ctx, CustomEventsInformationHelper.getLibName(), CustomEventsInformationHelper.getLibVersion());
			instance = new CustomEvents(ctx);
		}
	}
	
	/**
	 * Throws instead of creating the instance lazily, because building it needs a Context.
	 */
	public static CustomEvents instance() throws RuntimeException {
		if(instance == null) {
			throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
		}
		
		return instance;
	}
	
	CustomEvents(Context ctx) {
		// Holding the application context rather than the passed one keeps an activity from being
		// retained through the static instance.
		this.appCtx = ctx.getApplicationContext();
		ConnectReachability.createInstance(ctx);
		
		this.logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
		this.networks = new ArrayList<NetworkProtocol>();
		
		// Reads the stored day while the network list is still empty; the list stays empty until
		// setupApplication fills it.
		this.loadSavedData();
	}
	
	public void setupApplication(String application, String googleConversionId) {
		this.application = application;
		// Clearing means repeated calls replace the controllers instead of stacking duplicates. It
		// also removes any tracker added earlier by setupMobileAppTracker.
		this.networks.clear();
	
		// Google is added only when both values are non-null, while Facebook is added in every
		// case.
		if (application != null && googleConversionId != null) {
			GoogleEventsController google = new GoogleEventsController(appCtx, this.application, googleConversionId);
			this.networks.add(google);
		}
		
		FacebookEventsController facebook = new FacebookEventsController(appCtx);
		this.networks.add(facebook);
		
		// Runs after the list is filled, so the new controllers receive the daily open event if
		// the date has advanced.
		this.checkFirstTimeAppOpenedToday();
	}
	
	/**
	 * Appends without clearing, so calling this twice registers two trackers.
	 */
	public void setupMobileAppTracker(String advertiserId, String conversionKey) {
		MobileAppTrackingController mobileAppTracker = new MobileAppTrackingController(this.appCtx, advertiserId, conversionKey);
		this.networks.add(mobileAppTracker);
	}
	
	public void onResume(Activity activity) {
		this.checkFirstTimeAppOpenedToday();
		
		// Stamped on every resume; saveMinutesPlayed measures elapsed time from here.
		this.appOpenedTime = System.currentTimeMillis();
		
		for (NetworkProtocol network: this.networks) {
			network.onResume(activity);
		}
	}
	
	public void onPause() {
		this.saveMinutesPlayed();
	}
	
	public void registerEndOfGame() {
		for (NetworkProtocol network: this.networks) {
			network.registerEndOfGame();
		}
	}

	public void registerImpressionOfStandardBanner() {
		for (NetworkProtocol network: this.networks) {
			network.registerImpressionOfStandardBanner();
		}
	}
	
	public void registerImpressionOfFullscreen300x250() {
		for (NetworkProtocol network: this.networks) {
			network.registerImpressionOfFullScreen300x250();
		}
	}

	public void registerImpressionOfInterstitial() {
		for (NetworkProtocol network: this.networks) {
			network.registerImpressionOfInterstitial();
		}
	}
	
	public void registerClickOfStandardBanner() {
		for (NetworkProtocol network: this.networks) {
			network.registerClickOfStandardBanner();
		}
	}
	
	public void registerClickOfFullscreen300x250() {
		for (NetworkProtocol network: this.networks) {
			network.registerClickOfFullScreen300x250();
		}
	}
	
	public void registerClickOfInterstitial() {
		for (NetworkProtocol network: this.networks) {
			network.registerClickOfInterstitial();
		}
	}
	
	public void setExistingUser() {
		for (NetworkProtocol network: this.networks) {
			network.setExistingUser();
		}
	}

	public void registerCustomEvent(String key, String value) {
		for (NetworkProtocol network: this.networks) {
			network.registerCustomEvent(key, value);
		}
	}
	
	private void checkFirstTimeAppOpenedToday() {
		int today = this.getTodayDateValue();
		
		// A yyyyMMdd integer keeps calendar order, so a strictly greater value means a new local
		// day. The same day, or a clock set back, fires nothing. Each network gets the event once,
		// and then the day is stored.
		if(today > this.lastDayAppWasOpened) {
			for (NetworkProtocol network: this.networks) {
				network.registerAppOpenedToday();
			}
			this.lastDayAppWasOpened = today;
			this.saveCurrentData();
		}
	}
	
	private void saveMinutesPlayed() {
		long now = System.currentTimeMillis();
		// Integer division drops the remainder: 59999 ms gives 0 and is not reported, and 125000
		// ms gives 2. Leftover seconds are not carried into the next session.
		int elapsedMinutes = (int) ((now - this.appOpenedTime) / 60000);
		
		if (elapsedMinutes > 0) {
			logger.debug(String.format("(%s) Elapsed minutes playing: %d", this.getClass().getName(), elapsedMinutes));
			for (NetworkProtocol network: this.networks) {
				network.registerMinutesPlayed(elapsedMinutes);
			}
		}
	}
	
	private int getTodayDateValue() {
		Date today = new Date(System.currentTimeMillis());
		// Formatted in the device's default time zone, so the day boundary follows local midnight.
		return Integer.parseInt(DateFormat.format("yyyyMMdd", today).toString());
	}
	
	private void loadSavedData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appCtx);

		// Defaulting to today means a fresh install sends no daily-open event until the date
		// advances.
		this.lastDayAppWasOpened = prefs.getInt(SAVED_LAST_DAY_APP_WAS_OPEN_KEY, this.getTodayDateValue());
	}
	
	private void saveCurrentData() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appCtx);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(SAVED_LAST_DAY_APP_WAS_OPEN_KEY, this.lastDayAppWasOpened);
		// apply writes to disk asynchronously; the in-memory field is already updated by this
		// point.
		editor.apply();
	}
}
