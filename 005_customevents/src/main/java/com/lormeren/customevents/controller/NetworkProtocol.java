/*
 * Lists the callbacks CustomEvents passes to every registered network controller: time played,
 * daily opens, game ends, ad impressions and clicks, custom key-value events, existing-user
 * marking and activity resume. Implementations may leave any of them empty.
 */
package com.lormeren.customevents.controller;

import android.app.Activity;

public interface NetworkProtocol {
	public void registerMinutesPlayed(float minutesPlayed);
	public void registerAppOpenedToday();
	public void registerEndOfGame();
	
	public void registerImpressionOfStandardBanner();
	public void registerImpressionOfFullScreen300x250();
	public void registerImpressionOfInterstitial();
	
	public void registerClickOfStandardBanner();
	public void registerClickOfFullScreen300x250();
	public void registerClickOfInterstitial();
	
	public void registerCustomEvent(String eventName, String eventValue);
	
	public void setExistingUser();
	
	public void onResume(Activity activity);
}
