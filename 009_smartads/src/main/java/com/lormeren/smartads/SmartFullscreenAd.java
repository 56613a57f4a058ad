/*
 * Drives a fullscreen banner ad. In start, one AdView is built for each ad-unit tag, and the views
 * are then loaded one at a time and shown inside a shared SmartFullscreenAdFragment. An exhibition
 * is triggered either by a Timer in TIME_INTERVAL mode or by registerAndTryToShow reaching the
 * event threshold. showNewFullscreenAd then polls until a load succeeds and rolls against
 * displayProbability. A no-fill moves loading on to the next tag; any other error, or running out
 * of tags, starts over from the first tag. Presenting pauses the cycle, which writes the remaining
 * countdown and the event count to default SharedPreferences keyed by identifier; closing resumes
 * from those values. The timer callbacks, the ad listener callbacks and the public controls all
 * share the loading, adAvailable, beingPresented and paused flags.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives both the fragment's close clicks and, through the AdListenerImpl attached to each
 * banner, that banner's load callbacks, so every state change passes through this instance.
 */
public class SmartFullscreenAd extends SmartAd implements SmartFullscreenAdFragment.OnCloseClickListener, SmartAd.Listener {
	/**
	 * Default countdown in milliseconds: 300000 ms is five minutes between timed exhibitions.
	 */
	private final static int DEFAULT_EXHIBITION_INTERVAL = 300000;
	/**
	 * With this default the threshold is practically never reached, so event-driven shows need
	 * setExhibitionEventCount to be given a real threshold.
	 */
	private final static int DEFAULT_EXHIBITION_EVENT_COUNT = Integer.MAX_VALUE;
	
	/**
	 * Milliseconds between timed exhibitions; a new value only takes effect the next time a timer
	 * is scheduled.
	 */
	private long exhibitionInterval;
	private long exhibitionEventCount;
	
	/**
	 * Events counted since the last ready ad; it is reset to 0 whenever a ready ad reaches the
	 * probability roll, whether or not that ad then shows.
	 */
	private long currentEventCount;
	
	private ExhibitionType exhibitionType;
	
	private boolean initialized;
	
	/**
	 * Pending callback to showNewFullscreenAd; the scheduling paths in showNewFullscreenAd, resume
	 * and onAdFailedToLoad cancel the previous Timer before replacing it.
	 */
	private Timer timer;
	/**
	 * Set by pause and cleared by resume; a second pause is rejected so the stored countdown is
	 * not overwritten.
	 */
	private boolean paused;
	private SmartFullscreenAdFragment singleFragment;
	/**
	 * True from onAdLoaded until the next load or presentation; showNewFullscreenAd only presents
	 * while it holds.
	 */
	private boolean adAvailable;
	/**
	 * True while a request is in flight, including while a no-fill moves on to the next tag;
	 * loadAd returns early while it is set, so repeated polling never stacks requests.
	 */
	private boolean loading;
	/**
	 * True while the fragment is on screen; it blocks new presentations and keeps resume from
	 * restarting the countdown.
	 */
	private boolean beingPresented;
	
	/**
	 * Both keys get the identifier appended, e.g. smartFullscreenAdRemainingTime_home for
	 * identifier home, so instances with different identifiers keep separate values.
	 */
	private static final String TIME_INTERVAL_KEY = "smartFullscreenAdRemainingTime";
	private static final String EVENT_COUNT_KEY = "smartFullscreenAdCurrentEventCount";
	private RelativeLayout backgroundView;
	private boolean preventExhibition;
	private boolean stretched;
	/**
	 * Applied to the banner on tablets only: 2.3 when stretched, otherwise 1.0. Phones always use
	 * 1.25.
	 */
	private float scaleFactor;
	private int horizontalOffset;
	private int verticalOffset;
	/**
	 * Percentage from 0 to 100: the chance that an available ad is actually shown.
	 */
	private int displayProbability;
	private boolean onCompletionCalled;
	/**
	 * The wall-clock time in ms at which the next timed exhibition is due. pause subtracts the
	 * current time from it to get what is left.
	 */
	private long nextExhibitionAtMillis;
	
	/**
	 * Used for preferences, UI-thread posting and the fragment manager; setFullscreenAdActivity
	 * replaces it for every later call.
	 */
	private Activity currentActivity;
	
	/**
	 * Only records settings; no views exist and nothing loads until start.
	 */
	public SmartFullscreenAd(Activity activity, List<TagValueData> adUnitList, ExhibitionType type, int displayProbability, boolean stretched) {
		currentActivity = activity;
		
		SmartAdsInformationHelper.instance().log(String.format("(%s) Initializing fullscreen ad - exhibition type: %s", getClass().getName(), type));
		tags = adUnitList;
		adViews = null;
		exhibitionType = type;
		initialized = false;
		currentEventCount = 0;
		exhibitionInterval = DEFAULT_EXHIBITION_INTERVAL;
		exhibitionEventCount = DEFAULT_EXHIBITION_EVENT_COUNT;
		paused = false;
		singleFragment = new SmartFullscreenAdFragment();
		adAvailable = false;
		loading = false;
		beingPresented = false;
		preventExhibition = false;
		this.stretched = stretched;
		
		identifier = "";
		
		if (ScreenMetrics.isTablet(activity) && stretched) {
			scaleFactor = 2.3f;
		} else {
			scaleFactor = 1.0f;
		}
		
		horizontalOffset = 0;
		verticalOffset = 0;
		
		this.displayProbability = displayProbability;
		
		onCompletionCalled = false;
	}
	
	/**
	 * Must run before any show method, because those reach adViews, which stays null until
	 * setupAdViews runs here. The initialized guard turns repeat calls into no-ops.
	 */
	public void start() {
		if (initialized) return;
		
		SmartAdsInformationHelper.instance().log(String.format("(%s) Starting (%s)", getClass().getName(), identifier));
		
		initialized = true;
		singleFragment.addOnCloseListener(this);
		
		// Restore the persisted event count; a persisted remaining time is used below to set up the exhibition timer
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);
		String eventCountKey = String.format("%s_%s", EVENT_COUNT_KEY, identifier);
		currentEventCount = prefs.getLong(eventCountKey, 0);
		
		// Views must exist before the loadAd call at the end, which indexes adViews; tags must
		// hold at least one entry, since loading begins at index 0.
		setupAdViews();

		if (exhibitionType == ExhibitionType.TIME_INTERVAL) {
			String remainingTimeKey = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);
			long remainingTime = prefs.getLong(remainingTimeKey, 0);
			
			// Clearing the stored value means a later start or resume with no pause in between
			// falls back to a full interval instead of reusing this one.
			prefs.edit().putLong(remainingTimeKey, 0).apply();
			// Example: a stored 120000 ms continues the countdown with two minutes left, while a
			// missing or zero value gives the full 300000 ms default.
			if (remainingTime <= 0) remainingTime = exhibitionInterval;
			
			SmartAdsInformationHelper.instance().log(String.format("(%s) Exhibition interval: %d seconds (%s)", getClass().getName(), exhibitionInterval / 1000, identifier));
			SmartAdsInformationHelper.instance().log(String.format("(%s) Next exhibition: %d seconds (%s)", getClass().getName(), remainingTime, identifier));
			
			// Recorded so that pause can work out how much of this countdown is left.
			nextExhibitionAtMillis = System.currentTimeMillis() + remainingTime;
			timer = new Timer();
			// The task runs on the Timer's own thread, which is why the view changes further down
			// are posted to the UI thread.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					showNewFullscreenAd();
				}
			}, remainingTime);
		}
		
		loadAd();
	}
	
	private void scale(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}
	
	public void setOffset(int horizontal, int vertical) {
		horizontalOffset = horizontal;
		verticalOffset = vertical;
	}
	
	private void setStretched(boolean stretched) {
		scaleFactor = 2.3f;
	}
	
	/**
	 * Example: after setExhibitionEventCount(3), the third call reaches 3 and tries to show. If no
	 * ad is ready, the count stays at 3, so each further event tries again until a ready ad
	 * reaches the roll.
	 */
	public void registerAndTryToShow() {
		currentEventCount++;
		SmartAdsInformationHelper.instance().log(String.format("(%s) event count: %d (%s)", getClass().getName(), currentEventCount, identifier));
		
		if (currentEventCount >= exhibitionEventCount) {
			showNewFullscreenAd();
		}
	}
	
	/**
	 * Skips the event threshold and the countdown, but still needs a loaded ad and must pass the
	 * probability roll.
	 */
	public void show() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Show (%s)", getClass().getName(), identifier));
		showNewFullscreenAd();
	}
	
	private void showAd() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Presenting (%s)", getClass().getName(), identifier));
		
		showSmartFullscreenAd();
	}
	
	private void showSmartFullscreenAd() {
		// Uses the view at currentAdViewIndex, which belongs to the tag whose load last succeeded.
		final AdView bannerView = (AdView) adViews.get(currentAdViewIndex);
		
		// This may run on a Timer thread, and the view must be changed on the UI thread.
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bannerView.setVisibility(View.VISIBLE);
				
				if (ScreenMetrics.isTablet(currentActivity)) {
					bannerView.setScaleX(scaleFactor);
					bannerView.setScaleY(scaleFactor);
				} else {
					bannerView.setScaleX(1.25f);
					bannerView.setScaleY(1.25f);
				}
			}
		});
		
		SmartAdsInformationHelper.instance().log(String.format("(%s) showAd - currentAdViewIndex: %d (%s)", getClass().getName(), currentAdViewIndex, identifier));
		singleFragment.show(currentActivity.getFragmentManager(), SmartFullscreenAdFragment.class.getName());
		
		// The shown ad is spent, so no new presentation can start until another load completes.
		adAvailable = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		// Stops the cycle, which will be restarted as soon as the ad is dismissed
		pause();
			
		// pause has just stored the countdown; after a timed show that countdown has already
		// elapsed, so 0 is saved and the close restarts a full interval. While this flag is true,
		// resume only re-sends onPresentScreen.
		beingPresented = true;
			
		listener.onPresentScreen(this, currentAdViewIndex);
	}
	
	@Override
	public void onCloseClicked(View v) {
		closeAdView();
	}
	
	/**
	 * beingPresented must be cleared before resume; otherwise resume would stay paused and
	 * announce the presentation again instead of restarting the countdown.
	 */
	private void closeAdView() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Close ad view (%s)", getClass().getName(), identifier));
		singleFragment.dismiss();
		
		beingPresented = false;
		resume();
		loadAd();
		listener.onDismissScreen(this, currentAdViewIndex);
	}

	/**
	 * Builds one invisible AdView per tag, in list order, which is the order in which the no-fill
	 * fallback tries them.
	 */
	private void setupAdViews() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Setup (%s)", getClass().getName(), identifier));
		adViews = new ArrayList<>(tags.size());
		
		for (int i = 0; i < tags.size(); i++) {
			AdView bannerView = new AdView(currentActivity);
			bannerView.setAdUnitId(tags.get(i).getValue());
			SmartAdsInformationHelper.instance().log(String.format("(%s)         tag %d: %s", getClass().getName(), i, bannerView.getAdUnitId()));
			AdListenerImpl adListener = new AdListenerImpl();
			
			// Set up the listener so the events are forwarded to this instance
			adListener.listener = this;
			adListener.view = bannerView;
			bannerView.setAdListener(adListener);
			
			// Hidden until presented; showSmartFullscreenAd makes only the chosen view visible.
			bannerView.setVisibility(View.INVISIBLE);
			
			adViews.add(bannerView);
		}
		
		singleFragment.setBannerViews(adViews);
		currentAdViewIndex = 0;
	}
	
	/**
	 * Clears adAvailable so an old result cannot be shown while a new request is pending; the
	 * request itself is built and sent on the UI thread.
	 */
	private void loadAd() {
		if (loading) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - already loading, returning (%s)", getClass().getName(), identifier));
			return;
		}
		
		loading = true;
		adAvailable = false;
		SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - current ad view: %d, tag: %s (%s)", getClass().getName(), currentAdViewIndex, tags.get(currentAdViewIndex), identifier));
		final AdView bannerView = (AdView) adViews.get(currentAdViewIndex);
  
		currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerView.loadAd(adRequest);
			}
		});
	}
	
	/**
	 * Called by the timers, by events and by show; each call ends by presenting, rescheduling
	 * itself or waiting on a load.
	 */
	private void showNewFullscreenAd() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) showNewFullscreenAd - ad available: %s (%s)", getClass().getName(), adAvailable, identifier));

		if (beingPresented) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) shoNewFullscreenAd called, but there is an ad already being displayed, returning... (%s)", getClass().getName(), identifier));
			return;
		}
		
		// While an alert is reported, the show is retried every 2000 ms and the event count is
		// left alone.
		preventExhibition = hasAlertOnScreen();
		if (adAvailable) {
			if (preventExhibition) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) There is a native pop-up preventing the exhibition of this ad; will try again in two seconds... (%s)", getClass().getName(), identifier));
				
				if (timer != null) {
					timer.cancel();
				}
				
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						showNewFullscreenAd();
					}
				}, 2000);
			} else {
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				
				SmartAdsInformationHelper.instance().log(String.format("(%s) Available ad: %s (%s)", getClass().getName(), tags.get(currentAdViewIndex), identifier));
				// Cleared before the roll, so a skipped ad still restarts the event count.
				currentEventCount = 0;
				
				// rand is uniform in 0..99 inclusive. With displayProbability 50 the ad shows for
				// 50 of 100 outcomes; 100 always shows and 0 or a negative value never does.
				int rand = (int) (Math.random() * 100);
				SmartAdsInformationHelper.instance().log(String.format("(%s) Random %d, probability: %d, interval: %d (%s)", getClass().getName(),
																														rand,
																														displayProbability,
																														exhibitionInterval,
																														identifier));
				boolean willShow = rand < displayProbability;
				
				listener.onReadyToPresent(this, currentAdViewIndex, willShow);
				if (willShow) {
					showAd();
					// Reset only after showAd has used the index, so the next load starts again
					// from the first tag.
					currentAdViewIndex = 0;
				} else if (exhibitionType == ExhibitionType.TIME_INTERVAL) {
					SmartAdsInformationHelper.instance().log(String.format("(%s) Next fullscreen ad exhibition: %d (%s)", getClass().getName(), exhibitionInterval / 1000, identifier));
					
					if (timer != null) {
						timer.cancel();
					}
					
					// A skipped timed ad waits a full interval, not the time that was left.
					nextExhibitionAtMillis = System.currentTimeMillis() + exhibitionInterval;
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							showNewFullscreenAd();
						}
					}, exhibitionInterval);
				}
			}
		} else {
			// Example with no ad yet: this reschedules every 250 ms and calls loadAd each time,
			// which returns early while a request is in flight, until onAdLoaded sets adAvailable.
			SmartAdsInformationHelper.instance().log(String.format("(%s) Ad not available yet... (%s)", getClass().getName(), identifier));
			
			if (timer != null) {
				timer.cancel();
			}
			
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					showNewFullscreenAd();
				}
			}, 250);
			
			loadAd();
		}
	}
	
	/**
	 * Stores the time left and the event count so that resume, or start on a new instance with the
	 * same identifier, continues from them.
	 */
	@Override
	public void pause() {
		// Example: with 120000 ms left, a repeat pause 60000 ms later would store 60000 and lose a
		// minute of the paused countdown.
		if (paused) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) pause: this ad is already paused (%s)", getClass().getName(), identifier));
			return;
		}
		
		paused = true;
		
		long remainingTime = nextExhibitionAtMillis - System.currentTimeMillis();
		// In event-count mode no countdown was set, so nextExhibitionAtMillis is 0 and the difference
		// is negative. It is stored as 0, which means a full interval on resume.
		if (remainingTime < 0) remainingTime = 0;
		SmartAdsInformationHelper.instance().log(String.format("(%s) Pausing - time remaining for next exhibition: %d (%s)", getClass().getName(), remainingTime / 1000, identifier));
		
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(currentActivity).edit();
		
		String key = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);
		editor.putLong(key, remainingTime);
		key = String.format("%s_%s", EVENT_COUNT_KEY, identifier);
		editor.putLong(key, currentEventCount);
		editor.apply();
		
		// The cancelled countdown is restarted only by resume.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void resume() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) resume - is paused? %s (%s)", getClass().getName(), paused, identifier));
		
		if (!paused) return;

		if (beingPresented) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) ad is being presented - will remain paused; calling onPresentScreen: again (%s)", getClass().getName(), identifier));
			listener.onPresentScreen(this, currentAdViewIndex);
			return;
		}
		
		// Starts loading again if an earlier failure left neither an ad nor a pending request.
		if (!adAvailable && !loading) {
			loadAd();
		}
		
		paused = false;
		
		if (exhibitionType == ExhibitionType.TIME_INTERVAL) {
			String key = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);
			long remainingTime = prefs.getLong(key, 0);
			
			prefs.edit().putLong(key, 0).apply();
			if (remainingTime <= 0) remainingTime = exhibitionInterval;
			
			SmartAdsInformationHelper.instance().log(String.format("(%s) Next fullscreen ad exhibition: %d (%s)", getClass().getName(), remainingTime, identifier));
			
			if (timer != null) {
				timer.cancel();
			}
			
			nextExhibitionAtMillis = System.currentTimeMillis() + remainingTime;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					showNewFullscreenAd();
				}
			}, remainingTime);
		}
	}
	
	@Override
	public void destroy() {
		SmartAdsInformationHelper.instance().log(String.format("(%s) Destroy called (%s)", getClass().getName(), identifier));
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		SmartAdsInformationHelper.instance().log(String.format("(%s) Timer invalidated (%s)", getClass().getName(), identifier));
		
		for (int i = 0; adViews != null && i < adViews.size(); i++) {
			AdView bannerView = (AdView) adViews.get(i);
			((ViewGroup) bannerView.getParent()).removeView(bannerView);
			bannerView.destroy();

			bannerView.setAdListener(null);
		}
	
		if (singleFragment != null) {
			singleFragment.dismiss();
			singleFragment.removeAllBannerViews();
			singleFragment.removeOnCloseListener(this);
			singleFragment = null;
			// Listeners get onDismissScreen whenever the fragment still exists, even if nothing
			// was on screen.
			listener.onDismissScreen(this, currentAdViewIndex);
		}
		adViews = null;
		
		initialized = false;
		paused = false;
		adAvailable = false;
		loading = false;
		beingPresented = false;
		preventExhibition = false;
	}
	
	public void setFullscreenAdActivity(Activity activity) {
		currentActivity = activity;
	}
	
	@Override
	public void onAdLoaded(Object view) {
		AdView aView = (AdView) view;
		adAvailable = true;
		loading = false;
	  
		SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLoaded - ad is available, current ad view index: %d, event count: %d - tag: %s (%s) Network (%s)", 
															 getClass().getName(), 
															 currentAdViewIndex, 
															 currentEventCount, 
															 tags.get(currentAdViewIndex), 
															 identifier,
															 aView.getMediationAdapterClassName()));
	  
		listener.onReceiveAd(this, currentAdViewIndex);
	}
	
	@Override 
	public void onAdFailedToLoad(Object view, int errorCode) {
		AdView aView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - current ad unit: %d, tag: %s (%s) Network (%s)", 
															 getClass().getName(), 
															 currentAdViewIndex, 
															 tags.get(currentAdViewIndex), 
															 identifier,
															 aView.getMediationAdapterClassName()));
		
		// Only logged; the fallback below goes by currentAdViewIndex.
		int failedIndex = adViews.indexOf(view);
		SmartAdsInformationHelper.instance().log(String.format("(%s) Failed ad index: %d, ad view: %s (%s)", getClass().getName(), failedIndex, aView, identifier));
		
		if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) Error: NO FILL (%s)", getClass().getName(), identifier));
			
			listener.onNoFill(this, currentAdViewIndex);
			
			// Example with three tags: a no-fill on index 0 loads index 1, then index 2; a no-fill
			// on 2 resets to 0. loading stays true during the fallback, so polling cannot restart
			// from the first tag.
			if (currentAdViewIndex + 1 < adViews.size()) {
				currentAdViewIndex++;
				final AdView bannerView = (AdView) adViews.get(currentAdViewIndex);
				   
				SmartAdsInformationHelper.instance().log(String.format("(%s) Will load new ad request (%s)", getClass().getName(), identifier));
				currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AdRequest adRequest = new AdRequest.Builder().build();
						bannerView.loadAd(adRequest);
					}
				});
			} else {
				SmartAdsInformationHelper.instance().log(String.format("(%s) previous requests failed (no fill) - no more tags available to try; will try again in 3 seconds, if time based (%s)", getClass().getName(), identifier));
				currentAdViewIndex = 0;
				loading = false;
				
				if (timer != null) {
					timer.cancel();
				}
				
				// In time mode the 3000 ms retry calls showNewFullscreenAd, which loads again from
				// the first tag. In event mode nothing is scheduled, so the next event or show
				// call starts the reload.
				if (exhibitionType == ExhibitionType.TIME_INTERVAL) {
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							showNewFullscreenAd();
						}
					}, 3000);
				} else {
					timer = null;
				}
			}
		} else {
			String errorName = "Unknown error";
			if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
				errorName = "Invalid request";
			} else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
				errorName = "Network error";
			} else if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
				errorName = "Internal error";
			}
			SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - %s (%s): %d", getClass().getName(), errorName, identifier, errorCode));
			SmartAdsInformationHelper.instance().log(String.format("(%s) Will try again only after the specified refresh interval, if time based (%s)", getClass().getName(), identifier));
			listener.onFailedToReceiveAd(this, errorCode, currentAdViewIndex);
			
			// Unlike a no-fill, other errors skip any remaining tags.
			currentAdViewIndex = 0;
			loading = false;
			
			if (timer != null) {
				timer.cancel();
			}
			
			// If time based, schedule the next call after the exhibition interval
			if (SmartAd.ExhibitionType.TIME_INTERVAL == exhibitionType) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						showNewFullscreenAd();
					}
				}, exhibitionInterval);
			} else {
				timer = null;
			}
		}
	}
	
	/**
	 * Counts an impression and sends an analytics event labelled from identifier, mode and
	 * interval in seconds. For example, identifier home in event mode with the default interval
	 * gives home_Fullbanner_EVENT_COUNT_300.
	 */
	@Override
	public void onAdOpened(Object view) { 
		AdView aView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) onAdOpened! (%s) Network (%s)", getClass().getName(), identifier, aView.getMediationAdapterClassName()));

		CustomEvents.instance().registerImpressionOfFullscreen300x250();
		String exhibitionString = (exhibitionType==ExhibitionType.TIME_INTERVAL ? "TIME_INTERVAL" : "EVENT_COUNT");
		GoogleAnalytics.instance().sendEvent("Banners", String.format("%s_Fullbanner_%s_%d", identifier, exhibitionString, exhibitionInterval / 1000), "Impressions");
	}
	
	@Override
	public void onAdClosed(Object view) {
		AdView aView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) onAdClosed! (%s) Network (%s)", getClass().getName(), identifier, aView.getMediationAdapterClassName()));
	}
	
	@Override
	public void onAdLeftApplication(Object view) {
		AdView aView = (AdView) view;
		SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLeftApplication! (%s) Network (%s)", getClass().getName(), identifier, aView.getMediationAdapterClassName()));
		
		if (singleFragment != null) {
			singleFragment.dismiss();
		}
		
		beingPresented = false;
	
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		SmartAdsInformationHelper.instance().log(String.format("(%s) Ad clicked, will leave application - calling 'onDismissScreen' on delegate (%s)", getClass().getName(), identifier));
		listener.onDismissScreen(this, currentAdViewIndex);
		SmartAdsInformationHelper.instance().log(String.format("(%s) Ad clicked, will leave application - calling 'onLeaveApplication' on delegate (%s)", getClass().getName(), identifier));
		listener.onLeaveApplication(this, currentAdViewIndex);
		
		CustomEvents.instance().registerClickOfFullscreen300x250();
		String exhibitionString = (exhibitionType==ExhibitionType.TIME_INTERVAL ? "TIME_INTERVAL" : "EVENT_COUNT");
		GoogleAnalytics.instance().sendEvent("Banners", String.format("%s_Fullbanner_%s_%d", identifier, exhibitionString, exhibitionInterval / 1000), "Click");
	}
	
	private boolean hasAlertOnScreen() {
		return false;
	}
	
	public long getExhibitionEventCount() {
		return exhibitionEventCount;
	}

	/**
	 * Compared with >= against the running count, so a value of 1 tries to show on every event.
	 */
	public void setExhibitionEventCount(long exhibitionEventCount) {
		this.exhibitionEventCount = exhibitionEventCount;
	}

	public long getExhibitionInterval() {
		return exhibitionInterval;
	}

	/**
	 * Milliseconds; the analytics labels divide by 1000.
	 */
	public void setExhibitionInterval(long exhibitionInterval) {
		this.exhibitionInterval = exhibitionInterval;
	}
}
