package com.lormeren.googleanalytics;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Google Analytics tracker, made once from the string resource "ga_trackingId" that the
 * host app supplies. Without that string there is no tracker and events are only logged.
 */
public class GoogleAnalytics {

	private static final String TAG = GoogleAnalytics.class.getName();

	private static GoogleAnalytics instance;

	private Tracker tracker;

	public static void createInstance(Activity activity) {
		if (instance == null) {
			instance = new GoogleAnalytics(activity);
		}
	}

	public static GoogleAnalytics instance() {
		return instance;
	}

	private GoogleAnalytics(Activity activity) {
		int id = activity.getResources().getIdentifier("ga_trackingId", "string", activity.getPackageName());
		if (id != 0) {
			tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(activity).newTracker(activity.getString(id));
		}
	}

	public Tracker getTracker() {
		return tracker;
	}

	public void sendEvent(String category, String action, String label) {
		if (tracker == null) {
			Log.d(TAG, "No tracker, event not sent: " + category + " / " + action + " / " + label);
			return;
		}
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}
}
