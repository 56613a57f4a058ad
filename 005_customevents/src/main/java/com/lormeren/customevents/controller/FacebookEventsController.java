/*
 * Maps each NetworkProtocol callback onto a Facebook AppEventsLogger event with a fixed name and
 * echoes it to the library's debug log. Minutes played are sent as the event's value to sum, while
 * the other counters are plain event occurrences. A custom event becomes an event whose name is
 * also its single parameter key. setExistingUser and onResume do nothing for this network.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;

public class FacebookEventsController implements NetworkProtocol {
	private Logger logger;
	
	private AppEventsLogger appEventsLogger;

	public FacebookEventsController(Context ctx) {
		// The returned value is discarded; the call runs before the library logger is looked up.
		CustomEventsInformationHelper.instance();
		
		this.logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
		
		// One AppEventsLogger is created per controller and reused for every event it sends.
		appEventsLogger = AppEventsLogger.newLogger(ctx);
	}

	@Override
	public void registerMinutesPlayed(float minutesPlayed) {
		// Unlike the other events, this passes the minutes as a value to sum, so the total time
		// across sessions is carried rather than just a count of calls.
		this.appEventsLogger.logEvent("total_minutes_in_app", minutesPlayed);
		logger.debug(String.format("(%s) Log Facebook Event: %s (valueToSum: %f)", this.getClass().getName(),"total_minutes_in_app", minutesPlayed));
	}

	@Override
	public void registerAppOpenedToday() {
		// Sent at most once per local day, because CustomEvents calls this only when the stored
		// day advances.
		this.appEventsLogger.logEvent("total_days_played");
		logger.debug(String.format("(%s) Log Facebook Event: %s", this.getClass().getName(), "total_days_played"));
	}

	@Override
	public void registerEndOfGame() {
		this.appEventsLogger.logEvent("total_games_finished");
		logger.debug(String.format("(%s) Log Facebook Event: %s", this.getClass().getName(), "total_games_finished"));
	}

	@Override
	public void registerImpressionOfStandardBanner() {
		this.appEventsLogger.logEvent("total_standard_banner_impressions");
		logger.debug(String.format("(%s) Log Facebook Event: %s", this.getClass().getName(), "total_standard_banner_impressions"));
	}

	@Override
	public void registerImpressionOfFullScreen300x250() {
		this.appEventsLogger.logEvent("total_fullscreen_300x250_impressions");
		logger.debug(String.format("(%s) Log Facebook Event: %s", this.getClass().getName(), "total_fullscreen_300x250_impressions"));
	}

	@Override
	public void registerImpressionOfInterstitial() {
		this.appEventsLogger.logEvent("total_interstitial_impressions");
		logger.debug(String.format("(%s) Log Facebook Event: %s", this.getClass().getName(), "total_interstitial_impressions"));
	}

	@Override
	public void registerClickOfStandardBanner() {
		this.appEventsLogger.logEvent("total_standard_banner_clicks");
		logger.debug(String.format("(%s) Log Facebook Event: %s", this.getClass().getName(), "total_standard_banner_clicks"));
	}

	@Override
	public void registerClickOfFullScreen300x250() {
		this.appEventsLogger.logEvent("total_fullscreen_300x250_clicks");
		logger.debug(String.format("(%s) Log Facebook Event: %s", this.getClass().getName(), "total_fullscreen_300x250_clicks"));
	}

	@Override
	public void registerClickOfInterstitial() {
		this.appEventsLogger.logEvent("total_interstitial_clicks");
		logger.debug(String.format("(%s) Log Facebook Event: %s", this.getClass().getName(), "total_interstitial_clicks"));
	}
	
	@Override
	public void setExistingUser() {
		// Not used by this network.
	}

	@Override
	public void registerCustomEvent(String eventName, String eventValue) {
		Bundle params = new Bundle();
		// The event name doubles as the parameter key: for example, (level, 5) logs the event
		// level with the parameter level -> 5.
		params.putString(eventName, eventValue);
		this.appEventsLogger.logEvent(eventName, params);
		logger.debug(String.format("(%s) Log Facebook Event: %s (parameter: %s -> %s)", this.getClass().getName(), eventName, eventName, eventValue));
	}
	
	@Override
	public void onResume(Activity activity) {
	}
}
