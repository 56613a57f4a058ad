/*
 * Reports running totals to the AdWords remarketing API. Each counted event increments a per-key
 * counter and sends the new total, tagged with the application name, when the device is online.
 * Counters and queued custom events live in two HashMaps that are restored from JSON in default
 * shared preferences at construction and rewritten after each change. Custom events are queued,
 * then flushed and cleared on the next call that finds a connection. Counter updates made offline
 * are stored, but only their later totals are sent.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.helper.CustomEventsInformationHelper;
import com.lormeren.logger.Logger;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.google.gson.Gson;

import java.util.HashMap;

public class GoogleEventsController implements NetworkProtocol {
	private static final String ACCUMULATED_EVENTS_KEY = "GoogleAccumulatedEventsKey";
	private static final String CUSTOM_EVENTS_KEY = "GoogleCustomEventsKey";
	
	private Context appCtx;
	private Logger logger;
	
	/**
	 * Holds one counter per event key. After a reload from JSON its values are Doubles; after an
	 * update in this session they are Integer or Float.
	 */
	private HashMap accumulatedEvents;
	/**
	 * Holds custom events not yet sent, keyed by event name; a repeated name overwrites the queued
	 * value.
	 */
	private HashMap customEvents;
	
	private String conversionId;
	private String application;
	
	public GoogleEventsController(Context ctx, String application, String conversionId) {
		this.appCtx = ctx.getApplicationContext();
		// Makes sure the reachability singleton exists before checkAndSendEvent queries it.
		ConnectReachability.createInstance(this.appCtx);
		
		this.logger = Logger.getLogger(CustomEventsInformationHelper.getLibName());
		
		this.application = application;
		this.conversionId = conversionId;
		
		this.loadSavedEvents();
	}
	
	@Override
	public void registerMinutesPlayed(float minutesPlayed) {
		// Stored values may be absent or come back from JSON as Double
		Number stored = (Number) this.accumulatedEvents.get("total_minutes_in_app");
		// Example: a stored 12.5 plus 2 minutes gives 14.5, which is sent as the string 14.5.
		float counter = stored != null ? stored.floatValue() : 0f;
		counter += minutesPlayed;
		this.accumulatedEvents.put("total_minutes_in_app", counter);
		this.checkAndSendEvent("total_minutes_in_app", String.format("%.1f", counter));
		
		// The custom-event flush follows every counter update, so queued custom events go out with
		// any later event that finds a connection.
		this.checkAndSendCurrentCustomEvents();
		
		this.saveCurrentEvents();
	}

	@Override
	public void registerAppOpenedToday() {
		this.incrementAndSendAccumulatedEvent("total_days_played");
	}

	@Override
	public void registerEndOfGame() {
		this.incrementAndSendAccumulatedEvent("total_games_finished");
	}

	@Override
	public void registerImpressionOfStandardBanner() {
		this.incrementAndSendAccumulatedEvent("total_standard_banner_impressions");
	}

	@Override
	public void registerImpressionOfInterstitial() {
		this.incrementAndSendAccumulatedEvent("total_interstitial_impressions");
	}
	
	@Override
	public void registerImpressionOfFullScreen300x250() {
		this.incrementAndSendAccumulatedEvent("total_fullscreen_300x250_impressions");
	}

	@Override
	public void registerClickOfStandardBanner() {
		this.incrementAndSendAccumulatedEvent("total_standard_banner_clicks");
	}

	@Override
	public void registerClickOfInterstitial() {
		this.incrementAndSendAccumulatedEvent("total_interstitial_clicks");
	}

	@Override
	public void registerClickOfFullScreen300x250() {
		this.incrementAndSendAccumulatedEvent("total_fullscreen_300x250_clicks");
	}
	
	@Override
	public void registerCustomEvent(String eventName, String eventValue) {
		// Queued first and sent only if online; otherwise it stays stored until a later flush.
		this.customEvents.put(eventName, eventValue);
		this.checkAndSendCurrentCustomEvents();
		this.saveCurrentEvents();
	}
	
	@Override
	public void setExistingUser() {
		// Not used by this network.
	}
	
	@Override
	public void onResume(Activity activity) { }
	
	private void incrementAndSendAccumulatedEvent(String eventKey) {
		// Increment counter; stored values may be absent or come back from JSON as Double
		Number stored = (Number) this.accumulatedEvents.get(eventKey);
		// intValue truncates the Double that Gson returns: a stored 3.0 becomes 3, and then 4 is
		// stored and sent as "4".
		Integer counter = stored != null ? stored.intValue() : 0;
		counter += 1;
		this.accumulatedEvents.put(eventKey, counter);
		// Sent before saving; if offline, the new total is still saved, so the next online send
		// carries it.
		this.checkAndSendEvent(eventKey, String.format("%d", counter));

		this.checkAndSendCurrentCustomEvents();
		
		this.saveCurrentEvents();
	}
	
	private void checkAndSendEvent(Object eventKey, String eventValue) {
		if (ConnectReachability.instance().isConnected()) {
			logger.debug(String.format("(%s) Sending event to google:", this.getClass().getName()));
			// A fresh map for each send, holding the application name plus this event's key and
			// value.
			HashMap customParameters = new HashMap();
			customParameters.put("application", this.application);
			customParameters.put(eventKey, eventValue);

			for (Object k: customParameters.keySet()) {
				// The cast holds because every value put into this map is a String.
				String v = (String) customParameters.get(k);
				logger.debug(String.format("%s -> %s", k, v));
			}
		
			AdWordsRemarketingReporter.reportWithConversionId(this.appCtx, this.conversionId, customParameters);
		} else {
			logger.debug(String.format("(%s) Could not send event to Google since there is no connection available.", this.getClass().getName()));
		}
	}
	
	private void checkAndSendCurrentCustomEvents() {
		if(ConnectReachability.instance().isConnected()) {
			// Each entry is sent as its own report through checkAndSendEvent, which checks
			// connectivity again.
			for (Object eventName: this.customEvents.keySet()) {
				String eventValue = (String) this.customEvents.get(eventName);
				
				checkAndSendEvent(eventName, eventValue);
			}

			// Cleared only inside the connected branch, so nothing queued is dropped while
			// offline.
			this.customEvents.clear();
		}
	}

	
	private void loadSavedEvents() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appCtx);
		Gson gson = new Gson();
		String jsonString = null;

		// Load Accumulated Events
		jsonString = prefs.getString(ACCUMULATED_EVENTS_KEY, null);
		if(jsonString != null) {
			// Gson builds a raw map and turns numbers into Doubles, which is why readers cast the
			// values to Number.
			this.accumulatedEvents = gson.fromJson(jsonString, HashMap.class);
		} else {
			this.accumulatedEvents = new HashMap();
		}
		
		// Load Custom Events
		jsonString = prefs.getString(CUSTOM_EVENTS_KEY, null);
		if (jsonString != null) {
			this.customEvents = gson.fromJson(jsonString, HashMap.class);
		} else {
			this.customEvents = new HashMap();
		}
	}
	
	private void saveCurrentEvents() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.appCtx);
		SharedPreferences.Editor editor = prefs.edit();
		Gson gson = new Gson();
		
		// Save Accumulated Events
		editor.putString(ACCUMULATED_EVENTS_KEY, gson.toJson(this.accumulatedEvents));
		
		// Save Custom Events
		editor.putString(CUSTOM_EVENTS_KEY, gson.toJson(this.customEvents));
		
		// apply commits asynchronously; both maps are written in one edit, so the stored copies
		// change together.
		editor.apply();
	}
}
