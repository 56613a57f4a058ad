/*
 * Manages a priority cascade of interstitial ad units, one InterstitialAd per tag, where a lower
 * index is preferred and higher indexes are fallbacks. start builds the views, restores persisted
 * state and begins loading; loadAd picks or requests an ad, the load callbacks step down the
 * cascade on no-fill, and while a fallback is held tryToLoadBetterAd keeps trying the preferred
 * tags. Display is driven either by the inherited show timer (TIME_INTERVAL) or by counted calls
 * to registerAndTryToShow, and showNewInterstitial gates every display with a percentage roll. The
 * methods share currentAdViewIndex, currentViewIndexForRetry and the loading, adAvailable and
 * beingPresented flags, and use two timers: timer for showing and crazyTimer for reloads and
 * upgrade attempts. pause and resume save and restore the remaining countdown through
 * SharedPreferences, ads are only requested after start has built adViews, and destroy releases
 * the views and both timers.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lormeren.connectreachability.ConnectReachability;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.smartads.adremote.data.TagValueData;
import com.lormeren.smartads.helper.ConsciousTimer;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.helper.SmartAdsState;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Management class for interstitial ads.
 */
public class SmartInterstitial extends SmartAd implements SmartAd.Listener {
    
    /**
     * Default time between exhibitions in milliseconds: 300000 ms is 300 seconds, the figure the
     * logs print after dividing by 1000; it stays in effect until setExhibitionInterval changes
     * it.
     */
    private final static int DEFAULT_EXHIBITION_INTERVAL = 300000;
    /**
     * Default event threshold; currentEventCount starts at 0 and gains one per
     * registerAndTryToShow call, so event-driven display does nothing in practice until
     * setExhibitionEventCount lowers this value.
     */
    private final static int DEFAULT_EXHIBITION_EVENT_COUNT = Integer.MAX_VALUE;
    
    /**
     * SharedPreferences key prefix for the saved countdown; every read and write appends an
     * underscore and the identifier, so an identifier of main gives
     * smartInterstitialRemainingTime_main and instances with different identifiers keep separate
     * values.
     */
    private final static String TIME_INTERVAL_KEY = "smartInterstitialRemainingTime";
    /**
     * Key prefix, suffixed the same way, for the event count that pause writes and only start
     * reads back.
     */
    private final static String EVENT_COUNT_KEY   = "smartInterstitialCurrentEventCount";
    
    
    /**
     * Countdown length in milliseconds used by TIME_INTERVAL scheduling; a new value only affects
     * timers scheduled after it is set.
     */
    private long exhibitionInterval;
    private long exhibitionEventCount;
    
    /**
     * Percentage chance, checked in showNewInterstitial, that an available ad is really shown: 100
     * or more always passes, 0 or less never does.
     */
    private int displayProbability;
    
    /**
     * Seconds before the better-ad search runs again when the connection is not Wi-Fi; multiplied
     * by 1000 where a delay is scheduled.
     */
    private long cascadeRetryInCellularIntervalInSec;
    /**
     * Same delay for Wi-Fi connections, chosen by ConnectReachability at the moment of scheduling.
     */
    private long cascadeRetryInWifiIntervalInSec;
    
    /**
     * Events counted since showNewInterstitial last found an ad; it is reset there even when the
     * probability roll then skips the ad.
     */
    private long currentEventCount;
    /**
     * Chooses timer-driven display (TIME_INTERVAL) or event-driven display; only TIME_INTERVAL
     * schedules the show timer.
     */
    private ExhibitionType exhibitionType;
    
    /**
     * Set inside start's posted runnable and cleared by destroy; start returns early while it is
     * true.
     */
    private boolean initialized;
    /**
     * Read only by pause and resume so repeated calls do nothing; showNewInterstitial does not
     * check it, so show() still works while paused.
     */
    private boolean paused;
    
    /**
     * True from when loadAd or tryToLoadBetterAd issues a request until onAdLoaded or
     * onAdFailedToLoad clears it; loadAd returns early while it is set.
     */
    private boolean loading;
    /**
     * True when the view at currentAdViewIndex holds a loaded ad ready to show; showAd clears it,
     * and onAdFailedToLoad uses it to tell a failed upgrade attempt from a failed main load.
     */
    private boolean adAvailable;
    /**
     * True between onAdOpened and onAdClosed; it blocks showNewInterstitial and tryToLoadBetterAd
     * and keeps onAdLoaded from moving the selected index.
     */
    private boolean beingPresented;
    
    /**
     * Index of the tag the better-ad search is trying; it starts at 0 and moves up toward
     * currentAdViewIndex, whose ad stays selected meanwhile.
     */
    private int currentViewIndexForRetry;
    
    /**
     * Used for UI-thread posting, preference access and the application context of new ad views;
     * setInterstitialActivity replaces it.
     */
    private Activity currentActivity;
    
    /**
     * Timer for reloads and upgrade attempts, kept apart from the show timer so that cancelling
     * the show schedule, as showNewInterstitial does, leaves pending retries in place; destroy
     * sets it to null.
     */
    private ConsciousTimer crazyTimer;
    
    /**
     * Creates a new SmartInterstitial for the passed Activity and with the specified exhibitionType and displayProbability.
     */
    public SmartInterstitial(Activity activity, List<TagValueData> units, ExhibitionType type, int displayProbability) {
        this.currentActivity = activity;
        
        SmartAdsInformationHelper.instance().log(String.format("(%s) Initializing interstitial - exhibition type: %s", this.getClass().getName(), type.toString()));
        SmartAdsInformationHelper.instance().log(String.format("(%s) Tags: %s", this.getClass().getName(), units.toString()));
        
        this.tags = units;
        this.exhibitionType = type;
        this.initialized = false;
        this.currentEventCount = 0;
        this.exhibitionInterval = DEFAULT_EXHIBITION_INTERVAL;
        this.exhibitionEventCount = DEFAULT_EXHIBITION_EVENT_COUNT;
        this.paused = false;
        this.adAvailable = false;
        this.loading = false;
        this.beingPresented = false;
        this.displayProbability = displayProbability;
        
        // Part of both SharedPreferences key names and of every log and analytics label.
        this.identifier = "";

        // Default upgrade-search delays: 60 s when not on Wi-Fi, 10 s on Wi-Fi.
        this.cascadeRetryInCellularIntervalInSec = 60;
        this.cascadeRetryInWifiIntervalInSec = 10;
        
        // Both timers exist from construction, but adViews is only built in start, so loadAd
        // returns at once before then.
        this.timer = new ConsciousTimer();
        this.crazyTimer = new ConsciousTimer();
    }
    
    /**
     * Starts displaying interstitials associated to this instance.
     */
    public void start() {
        if (this.initialized == true) {
            return;
        }
        
        this.currentActivity.runOnUiThread(new Runnable () {
            public void run () {
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "creating_ad", "interstitial", null, null, identifier);

                SmartAdsInformationHelper.instance().log(String.format("(%s) Starting (%s)", this.getClass().getName(), identifier));

                initialized = true;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);

                String eventCountKey = String.format("%s_%s", EVENT_COUNT_KEY, identifier);
                // Restores the count saved by the last pause, so event-driven display carries on
                // across pause and start; a missing key gives 0.
                currentEventCount = prefs.getLong(eventCountKey, 0);
                
                // Must run before loadAd below, which returns without doing anything while adViews
                // is null.
                setupAdViews();
                
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_created", "interstitial", null, null, identifier);

                if (ExhibitionType.TIME_INTERVAL == exhibitionType) {
                
                    String countdownKey = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);
                    long countdown = prefs.getLong(countdownKey, 0);

                    // The saved time is consumed as soon as it is read, so a later start or resume
                    // with no pause in between falls back to the full interval.
                    prefs.edit().putLong(countdownKey, 0).apply();

                    // A stored 0 means nothing was saved or the countdown had run out; for example
                    // a saved 120000 shows the first ad after 120 s, while nothing saved waits the
                    // full 300 s with the default.
                    if (countdown <= 0) {
                        countdown = exhibitionInterval;
                    }

                    SmartAdsInformationHelper.instance().log(String.format("(%s) Configured exhibition interval: %d seconds (%s)", this.getClass().getName(), exhibitionInterval / 1000, identifier));
                    SmartAdsInformationHelper.instance().log(String.format("(%s) next exhibition: %d seconds (%s)", this.getClass().getName(), countdown / 1000, identifier));

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The task only calls showNewInterstitial, which posts its own work to
                            // the UI thread.
                            showNewInterstitial();
                        }
                    }, countdown);
                }
                
                // Loading starts right away for both exhibition types, so an ad can already be
                // loaded when the timer or event threshold fires.
                loadAd();
            }
        });
    }
    
    /**
     * Method that should be called by clients using this class. Each call will increment the number of registered events.
     * 
     * If this SmartInterstitial was configured for EVENT_COUNT, it will show the ad if the currentEventCount 
     * is greater than or equal to the configured exhibitionEventCount.
     */
    public void registerAndTryToShow() {
        
        // The threshold is checked regardless of exhibitionType; the count is only reset when
        // showNewInterstitial finds an ad, so with no ad every further call tries again. With a
        // threshold of 3, calls 1 and 2 only count and call 3 tries to show.
        ++this.currentEventCount;
        
        SmartAdsInformationHelper.instance().log(String.format("(%s) registerEventAndTryToShow - event count: %d (%s)", this.getClass().getName(), this.currentEventCount, this.identifier));
        
        if (this.currentEventCount >= this.exhibitionEventCount) {
            this.showNewInterstitial();
        }
    }
    
    /**
     * Shows an interstitial immediately (if available).
     */
    public void show() {
        SmartAdsInformationHelper.instance().log(String.format("(%s) show - called from public API (%s)", this.getClass().getName(), this.identifier));
        // Skips the event count and the timer, but the beingPresented guard and the probability
        // roll in showNewInterstitial still apply.
        this.showNewInterstitial();
    }
    
    private void showAd() {

        SmartAdsInformationHelper.instance().log(String.format("(%s) showAd: currentAdViewIndex: %d, currentViewIndexForRetry: %d", this.getClass().getName(), this.currentAdViewIndex, this.currentViewIndexForRetry));
        
        // Pending upgrade attempts are dropped here; after the ad closes, onAdClosed schedules a
        // fresh loadAd on this timer.
        this.crazyTimer.cancel();
        
        // Only reached from showNewInterstitial when adAvailable is true, so this view holds the
        // selected loaded ad.
        InterstitialAd interstitial = (InterstitialAd) adViews.get(this.currentAdViewIndex);
        
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "interstitial_being_presented", "interstitial", interstitial.getMediationAdapterClassName(), interstitial.getAdUnitId(), identifier);
        
        interstitial.show();
        
        SmartAdsInformationHelper.instance().log(String.format("(%s) showAd - currentAdViewIndex: %d (%s)", this.getClass().getName(), this.currentAdViewIndex, this.identifier));
        
        // Cleared right after showing, so a following showNewInterstitial takes its load branch
        // instead of presenting this view again.
        adAvailable = false;
    }
    
    /**
     * Builds one InterstitialAd per tag in tag order, which is the priority order used everywhere:
     * index 0 is preferred. Each view gets its own AdListenerImpl carrying this object and the
     * view; the Listener callbacks below receive that view and find its slot with adViews.indexOf.
     */
    private void setupAdViews() {
    
        SmartAdsInformationHelper.instance().log(String.format("(%s) Setup ad views (%s)", this.getClass().getName(), this.identifier));

        adViews = new ArrayList<Object>(tags.size());

        for (int i = 0; i < tags.size(); ++i) {

            InterstitialAd interstitial = new InterstitialAd(currentActivity.getApplicationContext());

            interstitial.setAdUnitId(tags.get(i).getValue());

            AdListenerImpl listener = new AdListenerImpl();
            listener.listener = this;
            listener.view = interstitial;

            interstitial.setAdListener(listener);

            adViews.add(interstitial);

            SmartAdsInformationHelper.instance().log(String.format("(%s)       tag %d: %s", this.getClass().getName(), i,  interstitial.getAdUnitId()));
        }

        // Selection starts at the preferred tag.
        currentAdViewIndex = 0;
    }
    
    private void loadAd() { 
        
        // Tested on the calling thread before anything is posted.
        if (this.loading == true) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - already loading, returning (%s)", this.getClass().getName(),this.identifier));
            return;
        }
        
        if (adViews == null) {
            return;
        }
        
        this.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                
                // Each load pass restarts the upgrade search at the top tag.
                currentViewIndexForRetry = 0;
                
                // Scans in priority order and stops at the first view that is loaded or still
                // loading. A loaded one becomes the selection; a loading one means a request is
                // out and its callback will finish. Example: view 0 empty and view 1 loaded
                // selects 1; view 0 loading and view 1 loaded returns at 0 without selecting 1.
                for (int i = 0; i < adViews.size(); ++i) {

                    InterstitialAd interstitial = (InterstitialAd) adViews.get(i);

                    if ((interstitial.isLoaded() == true)&&(interstitial.isLoading() == false)) {
                        
                        currentAdViewIndex = i;
                        
                        adAvailable = true;

                        SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - there was an ad already available - ad view: %d, tag id: %s (%s)", this.getClass().getName(), currentAdViewIndex, tags.get(currentAdViewIndex).toString(), identifier));

                        // A selected fallback schedules an attempt at the preferred tags after a
                        // fixed 10 s, not the connection-based delay that onAdLoaded uses.
                        if (currentAdViewIndex > 0) {

                            crazyTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    tryToLoadBetterAd();
                                }
                            }, 10 * 1000);
                        }

                        return;
                    }
                    else if (interstitial.isLoading() == true) {
                        return;
                    }
                }
                
                // No view is loaded or loading, so a request goes to whatever currentAdViewIndex
                // holds; setupAdViews, onAdClosed and several failure paths set it to 0 first.
                loading = true;
                adAvailable = false;

                SmartAdsInformationHelper.instance().log(String.format("(%s) loadAd - current ad view: %d, tag id: %s (%s)", this.getClass().getName(), currentAdViewIndex, tags.get(currentAdViewIndex).toString(), identifier));

                InterstitialAd interstitial = (InterstitialAd) adViews.get(currentAdViewIndex);
                
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "interstitial", interstitial.getMediationAdapterClassName(), interstitial.getAdUnitId(), identifier);
                
                // The outcome arrives in onAdLoaded or onAdFailedToLoad, which clear loading.
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    
    private void showNewInterstitial() {

        SmartAdsInformationHelper.instance().log(String.format("(%s) showNewInterstitial - adAvailable: %s (%s)", this.getClass().getName(), this.adAvailable, this.identifier));
        
        // Tested before posting; the rest runs on the UI thread, so calls from timer tasks do
        // their work there.
        if (beingPresented == true) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showNewInterstitial called, but there is an ad already being displayed, returning... (%s)", this.getClass().getName(), this.identifier));
            return;
        }
        
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (adAvailable == true) {

                    if (timer != null) {
                        // The show timer is cancelled before the roll; only the skip branch
                        // reschedules it, so after a shown ad no countdown is pending from here.
                        timer.cancel();
                    }
                    
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Available ad: %s (%s)", this.getClass().getName(), tags.get(currentAdViewIndex), identifier));
                    
                    // Reset whether or not the roll passes, so a skipped ad also restarts the
                    // event count.
                    currentEventCount = 0;
                    
                    int totalProbability = 100;
                    
                    // The cast truncates a value in [0, 100), so random is an integer from 0 to
                    // 99 inclusive.
                    int random = (int)(Math.random() * totalProbability); // totalProbability is exclusive
                    
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Random %d, probability: %d, interval seconds: %d (%s)", this.getClass().getName(), random, displayProbability, (exhibitionInterval / 1000), identifier));
                    
                    // Of the 100 values, displayProbability pass. For example, 30 gives 30/100;
                    // 100 always shows; 0 or a negative value never shows.
                    boolean willShow = random < displayProbability;
                    
                    // The listener learns the roll's outcome before the ad is shown.
                    listener.onReadyToPresent(SmartInterstitial.this, currentAdViewIndex, willShow);
                    
                    if (willShow == true) {
                        showAd();
                    }
                    else {
                        // A skipped ad stays loaded and adAvailable stays true; in TIME_INTERVAL
                        // mode the next roll comes a full interval later, in event mode once the
                        // count reaches the threshold again.
                        if (exhibitionType == ExhibitionType.TIME_INTERVAL) {

                            SmartAdsInformationHelper.instance().log(String.format("(%s) Next interstitial ad exhibition seconds: %d (%s)", this.getClass().getName(), exhibitionInterval / 1000, identifier));

                            if (timer != null) {
                                timer.cancel();
                            }
                            
                            timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        showNewInterstitial();
                                    }
                            }, exhibitionInterval);
                        }
                    }
                }
                else {
                    // No ad yet: the listener is told nothing will show, a load is requested
                    // (loadAd returns early if one is running), and in TIME_INTERVAL mode this
                    // check repeats every 3 s until an ad is available.
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Ad not available yet... (%s)", this.getClass().getName(), identifier));

                    if (timer != null) {
                        timer.cancel();
                    }
                    
                    listener.onReadyToPresent(SmartInterstitial.this, currentAdViewIndex, false);
                    
                    loadAd();

                    // timer is null after destroy, so no retry is scheduled then.
                    if ((exhibitionType == ExhibitionType.TIME_INTERVAL)&&(timer != null)) {
                        timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    showNewInterstitial();
                                }
                        }, 3000);
                    }
                }
            }
        });
    }
    
    /**
     * Pauses this SmartInterstitial. This will result in the interstitials not being displayed until the resume() method is called. This method also stores 
     * the 'state' of the currently active interstitial (if this ad if being controlled by TIME_INTERVAL, the remaining time will be saved).
     */
    @Override
    public void pause() {
        if (this.paused == true) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) pause: this ad is already paused (%s)", this.getClass().getName(), identifier));
            
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                paused = true;

                long remaining = 0;

                // The remaining delay is read after cancelling the show timer; a negative value is
                // stored as 0, which start and resume treat as use the full interval.
                if (timer != null) {
                    timer.cancel();
                    remaining = timer.getRemaining();
                }

                if (remaining < 0) {
                    remaining = 0;
                }

                SmartAdsInformationHelper.instance().log(String.format("(%s) Pausing - time remaining for next exhibition: %d (%s)", this.getClass().getName(), remaining / 1000, identifier));

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);

                SharedPreferences.Editor editor = prefs.edit();

                String key = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);
                editor.putLong(key, remaining);

                // The event count is saved for both exhibition types.
                key = String.format("%s_%s", EVENT_COUNT_KEY, identifier);
                editor.putLong(key, currentEventCount);

                editor.apply();

                // Upgrade attempts stop too; resume continues them with scheduleRemaining.
                if (crazyTimer != null) {
                    crazyTimer.cancel();
                }
            }
        });
    }
    
    /**
     * Resumes this SmartInterstitial. 
     */
    @Override
    public void resume() {
        
        SmartAdsInformationHelper.instance().log(String.format("(%s) resume - is paused? %s (%s)", this.getClass().getName(), this.paused, this.identifier));
        
        if (this.paused == false) {
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // While an ad is on screen, resume keeps paused set and only repeats
                // onPresentScreen, so a later resume after onAdClosed does the real work.
                if (beingPresented == true) {

                    SmartAdsInformationHelper.instance().log(String.format("(%s) interstitial is being presented - will remain paused; calling onPresentScreen again (%s)", this.getClass().getName(), identifier));

                    listener.onPresentScreen(SmartInterstitial.this, currentAdViewIndex);
                    return;
                }

                paused = false;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);

                if (exhibitionType == ExhibitionType.TIME_INTERVAL) {
                    String key = String.format("%s_%s", TIME_INTERVAL_KEY, identifier);

                    long remaining = prefs.getLong(key, 0);

                    // Consumed the same way as in start, so the saved time is used only once.
                    prefs.edit().putLong(key, 0).apply();

                    // Example: paused with 45000 ms left shows the next ad 45 s after resuming; a
                    // stored 0 waits the full interval.
                    if (remaining <= 0) {
                        remaining = exhibitionInterval;
                    }

                    SmartAdsInformationHelper.instance().log(String.format("(%s) Next interstitial exhibition: %d (%s)", this.getClass().getName(), remaining / 1000, identifier));

                    if (timer != null) {
                        timer.cancel();
                    }
                    
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {

                            showNewInterstitial();
                        }
                    }, remaining);
                }

                // A start time above 0 is taken as a sign that crazyTimer had an attempt scheduled
                // before pause, so its leftover delay is used instead of a new one.
                if ((crazyTimer != null)&&(crazyTimer.getStartTime() > 0)) {

                    crazyTimer.scheduleRemaining(new TimerTask() {
                        @Override
                        public void run() {
                            tryToLoadBetterAd();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Removes all associated ad views and cancels all timers.
     */
    @Override
    public void destroy() {
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_being_destroyed", "interstitial", null, null, identifier);

                SmartAdsInformationHelper.instance().log(String.format("(%s) Destroy called (%s)", this.getClass().getName(), identifier));

                // Set to null, not only cancelled; tryToLoadBetterAd checks crazyTimer for null
                // and stops early.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                if (crazyTimer != null) {
                    crazyTimer.cancel();
                    crazyTimer = null;
                }

                SmartAdsInformationHelper.instance().log(String.format("(%s) Timer invalidated (%s)", this.getClass().getName(), identifier));

                // Each AdListenerImpl has its back-references cleared and each view is detached
                // from its listener before the list is dropped, so the views no longer hold this
                // object.
                for (int i = 0; i < adViews.size(); ++i) {
                    InterstitialAd interstitial = (InterstitialAd) adViews.get(i);
                    AdListenerImpl listener = (AdListenerImpl)interstitial.getAdListener();
                    listener.listener = null;
                    listener.view = null;
                    interstitial.setAdListener(null);
                }

                adViews.clear();
                // With adViews null, loadAd and tryToLoadBetterAd return without requesting
                // anything.
                adViews = null;
                
                // Flags go back to their constructor values.
                initialized = false;
                paused = false;
                adAvailable = false;
                loading = false;
                beingPresented = false;

                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_destroyed", "interstitial", null, null, identifier);
            }
        });
    }
    
    /**
     * Sets the Activity where this adController is being used.
     */
    public void setInterstitialActivity(Activity activity) {
        // Takes effect at the next UI post, preference access or view creation; views already
        // built keep the application context they were made with.
        this.currentActivity = activity;
    }
    
    private void tryToLoadBetterAd() {
        
        // Tested before posting, so no upgrade attempt runs while an ad is on screen.
        if (beingPresented == true) {
            return;
        }
        
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A null crazyTimer means destroy has run.
                if (crazyTimer == null) {
                    return;
                }
                
                if (adViews == null) {
                    return;
                }
                
                // Nothing to improve when the preferred tag's ad is already selected.
                if ((currentAdViewIndex == 0)&&(adAvailable == true)) {
                    return;
                }
                
                // Set so loadAd does not start a second request while this attempt is out.
                loading = true;
                
                SmartAdsInformationHelper.instance().log(String.format("(%s) tryToLoadBetterAd - trying to load ad view: %d, tag id: %s (%s)", this.getClass().getName(), currentViewIndexForRetry, tags.get(currentViewIndexForRetry).toString(), identifier));
                
                InterstitialAd interstitial = (InterstitialAd) adViews.get(currentViewIndexForRetry);
                
                // The tried view already holds an ad and outranks the selection, so it becomes the
                // selection without a request and the search runs again after 100 ms. Example:
                // selection 2 and retry 0 loaded make 0 the selection, and the follow-up pass
                // returns at the index-0 check.
                if ((interstitial.isLoaded() == true)&&(currentAdViewIndex > currentViewIndexForRetry)) {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) tryToLoadBetterAd - better ad already available, replacing current (%d) with (%d) - %s", this.getClass().getName(), currentAdViewIndex, currentViewIndexForRetry, identifier));
                    
                    currentAdViewIndex = currentViewIndexForRetry;
                    loading = false;
                    
                    crazyTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                tryToLoadBetterAd();
                            }
                    }, 100);
                    
                    return;
                }
                
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "interstitial", interstitial.getMediationAdapterClassName(), interstitial.getAdUnitId(), identifier);
                
                // On success onAdLoaded switches to this view; on no-fill onAdFailedToLoad moves
                // the retry index one tag down toward the selection.
                interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    
    // ============================================================
    // Listener overrides
    // ============================================================
    
    /**
     * Overrides Listener's callback to handle ad load events.
     */
    @Override
    public void onAdLoaded(Object view) {
        
        // The view comes from the AdListenerImpl set up for it; its slot is found with indexOf.
        InterstitialAd interstitial = (InterstitialAd) view;
        
        // An ad was already selected and not on screen, so this load came from the upgrade search,
        // which tries indexes below the selection.
        if ((adAvailable == true)&&(beingPresented == false)) {
            currentAdViewIndex = adViews.indexOf(view);

            // Every slot after the new selection gets a fresh, unloaded InterstitialAd and a new
            // AdListenerImpl, and the old listener's references are cleared. Example: selection
            // moving from 2 to 0 rebuilds slots 1 and 2, dropping the ad previously held at 2.
            for (int i = currentAdViewIndex+1; i < adViews.size(); ++i) {
                InterstitialAd interstitialAd = (InterstitialAd)adViews.get(i);
                AdListenerImpl impl = (AdListenerImpl)interstitialAd.getAdListener();
                impl.listener = null;
                impl.view = null;

                interstitialAd = new InterstitialAd(currentActivity.getApplicationContext());
                interstitialAd.setAdUnitId(tags.get(i).getValue());

                AdListenerImpl listener = new AdListenerImpl();
                listener.listener = this;
                listener.view = interstitialAd;

                interstitialAd.setAdListener(listener);

                adViews.set(i, interstitialAd);
            }

            SmartAdsInformationHelper.instance().log(String.format("(%s) interstitialDidReceiveAd - replacing previous loaded ad - index: %d, tag: %s (%s) Network (%s)", this.getClass().getName(), currentAdViewIndex, interstitial.getAdUnitId(), this.identifier, interstitial.getMediationAdapterClassName()));
        }
        else if (beingPresented == true) {
            
            SmartAdsInformationHelper.instance().log(String.format("(%s) interstitialDidReceiveAd (while presenting)- ad index: %d, tag: %s (%s) Network (%s)", this.getClass().getName(), currentViewIndexForRetry, interstitial.getAdUnitId(), this.identifier, interstitial.getMediationAdapterClassName()));
        }
        else {
            
            // First ad since the last show or failure: it becomes the selection wherever it sits
            // in the cascade.
            currentAdViewIndex = adViews.indexOf(view);
            
            SmartAdsInformationHelper.instance().log(String.format("(%s) interstitialDidReceiveAd - ad index: %d, tag: %s (%s) Network (%s)", this.getClass().getName(), currentAdViewIndex, interstitial.getAdUnitId(), this.identifier, interstitial.getMediationAdapterClassName()));
        }
        
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_received", "interstitial", interstitial.getMediationAdapterClassName(), interstitial.getAdUnitId(), identifier);
        
        // Loads that finish while an ad is on screen are not reported to the listener.
        if (beingPresented == false) {
            listener.onReceiveAd(this, currentAdViewIndex);
        }
        
        loading = false;
        
        adAvailable = true;
        
        // A fallback is selected, so the upgrade search restarts at the top tag after a delay by
        // connection type; with defaults, tag 2 loaded on cellular tries tag 0 after 60 s, on
        // Wi-Fi after 10 s.
        if (currentAdViewIndex > 0) {
            
            currentViewIndexForRetry = 0;
            
            long delayMs;
            
            if (ConnectReachability.instance().getConnectionType() == ConnectReachability.WIFI_NETWORK) {
                delayMs = cascadeRetryInWifiIntervalInSec * 1000L;
            }
            else {
                delayMs = cascadeRetryInCellularIntervalInSec * 1000L;
            }
            
            SmartAdsInformationHelper.instance().log(String.format("(%s) trying to load a better ad in %d seconds (%s)", this.getClass().getName(), delayMs / 1000, identifier));
            
            crazyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    tryToLoadBetterAd();
                }
            }, delayMs);
            
        }
        else {
            SmartAdsInformationHelper.instance().log(String.format("(%s) ad for tag at index 0 loaded!", this.getClass().getName()));
        }
    }
    
    /**
     * Overrides Listener's callback to handle ad load failure events.
     */
    @Override
    public void onAdFailedToLoad(Object view, int error) {
        
        InterstitialAd aView = (InterstitialAd)view;
        int index;
        
        // The failure is attributed by state, not by the view: with an ad held it came from the
        // upgrade search at currentViewIndexForRetry, otherwise from the main cascade at
        // currentAdViewIndex. The view is only used for state and logs.
        if (adAvailable == true) {
            index = currentViewIndexForRetry;
        }
        else {
            index = currentAdViewIndex;
        }
                
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_failed_to_receive", "interstitial", aView.getMediationAdapterClassName(), aView.getAdUnitId(), identifier);
        
        // During presentation only loading is cleared and no retry is scheduled.
        if (beingPresented == true) {
            
            SmartAdsInformationHelper.instance().log(String.format("(%s) onAdFailedToLoad - ad being presented idx: %d, ad failed idx: %d, returning - tag: %s (%s) Network (%s)", this.getClass().getName(), currentAdViewIndex, currentViewIndexForRetry, tags.get(index).toString(), this.identifier, aView.getMediationAdapterClassName()));

            loading = false;
            
            return;
        }
        
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdFailedToLoad - ad index: %d, tag: %s (%s) Network (%s)", this.getClass().getName(), index, tags.get(index).toString(), this.identifier, aView.getMediationAdapterClassName()));
        
        if (error == AdRequest.ERROR_CODE_NO_FILL) {
            
            listener.onNoFill(this, index);
                                    
            // In search mode the walk stops before the selection: with selection 3, retry 0
            // failing tries 1, 1 tries 2, and 2 stops since 3 is not below 3. In main mode it goes
            // on while tags remain: with 3 tags, failure at 1 tries 2 and failure at 2 stops.
            boolean next = false;
            if (adAvailable == true) {
                if (index + 1 < currentAdViewIndex) {
                    next = true;
                }
            }
            else {
                if (currentAdViewIndex + 1 < adViews.size()) {
                    next = true;
                }
            }
            
            SmartAdsInformationHelper.instance().log(String.format("(%s) noFill - adAvailable? %s, currentAdViewIndex: %d, currentAdViewForRetry: %d, view idx: %d, will try next: %s (%s)", this.getClass().getName(), this.adAvailable, this.currentAdViewIndex, this.currentViewIndexForRetry, index, next, this.identifier));
            
            if (next == true) {
                // The next tag is requested directly rather than through loadAd, so loading stays
                // true; the matching index field moves so the next failure is attributed to this
                // tag.
                ++index;
                
                final InterstitialAd adView = (InterstitialAd)adViews.get(index);
                
                SmartAdsState.setAdStateOnCrashlytics(currentActivity, "loading_ad", "interstitial", adView.getMediationAdapterClassName(), adView.getAdUnitId(), identifier);
                
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        adView.loadAd(new AdRequest.Builder().build());
                    }
                });
                
                if (adAvailable == true) {
                    currentViewIndexForRetry = index;
                }
                else {
                    currentAdViewIndex = index;
                }
            }
            else {
                // End of the cascade for this round.
                loading = false;
                
                if ((timer != null)&&(adAvailable == false)) {
                    timer.cancel();
                }
                
                // TIME_INTERVAL with no ad: after 3 s showNewInterstitial runs its no-ad branch,
                // which calls loadAd and keeps polling.
                if ((exhibitionType == ExhibitionType.TIME_INTERVAL)&&(adAvailable == false)) {

                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            showNewInterstitial();
                        }
                    }, 3000);
                }
                else if (adAvailable == true) {
                    
                    long delayMs;
                    
                    if (ConnectReachability.instance().getConnectionType() == ConnectReachability.WIFI_NETWORK) {
                        delayMs = cascadeRetryInWifiIntervalInSec * 1000L;
                    }
                    else {
                        delayMs = cascadeRetryInCellularIntervalInSec * 1000L;
                    }
                    
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Cascade retry end - will try to preload again in %d seconds (last tried: %d, loaded: %d) (%s)", this.getClass().getName(), delayMs / 1000, currentViewIndexForRetry, currentAdViewIndex, identifier));
                    
                    
                    currentViewIndexForRetry = 0;
                    
                    crazyTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                tryToLoadBetterAd();
                            }
                    }, delayMs);
                    
                }
                else {
                
                    SmartAdsInformationHelper.instance().log(String.format("(%s) Cascade end - will try to preload again in 10 seconds (current: %d) (%s)", this.getClass().getName(), currentAdViewIndex, identifier));
                    // Event mode with no ad: the main cascade restarts from the top tag after 10
                    // s.
                    currentAdViewIndex = 0;

                    crazyTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                loadAd();
                            }
                    }, 10 * 1000);
                }
            }
        }
        else {
            
            // Other errors only pick a label for the log line.
            String errorString = "Unknown error";

            if (error == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                errorString = "Invalid request";
            } 
            else if (error == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                errorString = "Network error";
            } 
            else if (error == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                errorString = "Internal error";
            } 
            
            SmartAdsInformationHelper.instance().log(String.format("(%s) Failed to receive ad - %s (%s): %d", this.getClass().getName(), errorString, this.identifier, error));
            
            // Unlike no-fill, these errors do not walk the cascade: search mode just resets the
            // retry index, main mode notifies the listener and resets the selection to the top
            // tag.
            if (adAvailable == true) {
                
                currentViewIndexForRetry = 0;
                
            } else {
            
                listener.onFailedToReceiveAd(this, error, currentAdViewIndex);
                currentAdViewIndex = 0;
            }
            
            loading = false;
            
            if (timer != null) {
                timer.cancel();
            }
            
            // In TIME_INTERVAL mode the next attempt goes through showNewInterstitial a full
            // interval later, replacing any pending show timer even when an ad is held.
            if (ExhibitionType.TIME_INTERVAL == exhibitionType) {
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        showNewInterstitial();
                    }
                }, exhibitionInterval);
                
                SmartAdsInformationHelper.instance().log(String.format("(%s) Will try again only after the specified refresh interval, if time based (%s)", this.getClass().getName(), identifier));
                
            } else {
                SmartAdsInformationHelper.instance().log(String.format("(%s) Load error - will try to preload again in 10 seconds (%s)", this.getClass().getName(), identifier));
                
                // In event mode the retry matches the end of a no-fill cascade: an upgrade search
                // by connection delay when an ad is held, otherwise loadAd after 10 s.
                if (adAvailable == true) {
                    
                    long delayMs;
                    
                    if (ConnectReachability.instance().getConnectionType() == ConnectReachability.WIFI_NETWORK) {
                        delayMs = cascadeRetryInWifiIntervalInSec * 1000L;
                    }
                    else {
                        delayMs = cascadeRetryInCellularIntervalInSec * 1000L;
                    }
                    
                    crazyTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                tryToLoadBetterAd();
                            }
                    }, delayMs);
                    
                }
                else {
                
                    crazyTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                loadAd();
                            }
                    }, 10 * 1000);
                }
            }
        }

    }
    
    /**
     * Overrides Listener's callback to handle ad open events.
     */
    @Override
    public void onAdOpened(Object view) {
        
        // Presentation bookkeeping is shared in interstitialOnScreen.
        interstitialOnScreen(view);
    }
    
    /**
     * Handles an interstitial being shown on screen.
     */
    private void interstitialOnScreen(Object view) {
        
        InterstitialAd aView = (InterstitialAd)view;
        
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "interstitial_presented", "interstitial", aView.getMediationAdapterClassName(), aView.getAdUnitId(), identifier);
        
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdOpened! (%s) Network (%s)", this.getClass().getName(), identifier, aView.getMediationAdapterClassName()));
        
        // The show timer stops while the ad is on screen, and beingPresented then blocks further
        // shows and upgrade attempts until onAdClosed.
        if (timer != null) {
            timer.cancel();
        }
        
        beingPresented = true;
        
        listener.onPresentScreen(this, currentAdViewIndex);
        
        CustomEvents.instance().registerImpressionOfInterstitial();
        
        // The label joins identifier, exhibition type and interval in seconds; identifier main in
        // TIME_INTERVAL mode with 300000 ms gives main_Interstitial_TIME_INTERVAL_300. The
        // interval is included even in event mode.
        GoogleAnalytics.instance().sendEvent("Banners", String.format("%s_Interstitial_%s_%d",
                this.identifier,
                this.exhibitionType == ExhibitionType.TIME_INTERVAL ? "TIME_INTERVAL" : "EVENT_COUNT",
                this.exhibitionInterval / 1000), "Impressions");  
    }
    
    /**
     * Overrides Listener's callback to handle ad close events.
     */
    @Override
    public void onAdClosed(Object view) {
        
        InterstitialAd aView = (InterstitialAd)view;
        
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "interstitial_dismissed", "interstitial", aView.getMediationAdapterClassName(), aView.getAdUnitId(), identifier);
        
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdClosed! (%s) Network (%s)", this.getClass().getName(), identifier, aView.getMediationAdapterClassName()));
        
        // Cleared before the listener is called so showNewInterstitial works again from inside
        // onDismissScreen.
        beingPresented = false;
        
        listener.onDismissScreen(this, currentAdViewIndex);

        // The next load starts from the top tag.
        currentAdViewIndex = 0;
        
        // The reload runs after 500 ms on crazyTimer; the show timer is not restarted here.
        crazyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    loadAd();
                }
        }, 500);
    }
    
    /**
     * Overrides Listener's callback to handle ad "leave application" gestures.
     */
    @Override
    public void onAdLeftApplication(Object view) {
        
        InterstitialAd aView = (InterstitialAd)view;
        
        SmartAdsState.setAdStateOnCrashlytics(currentActivity, "ad_clicked_leaving_application", "interstitial", aView.getMediationAdapterClassName(), aView.getAdUnitId(), identifier);
        
        // The show timer stops when the user leaves the app through the ad.
        if (timer != null) {
            timer.cancel();
        }
        
        SmartAdsInformationHelper.instance().log(String.format("(%s) onAdLeftApplication (%s)", this.getClass().getName(), identifier));
            
        listener.onLeaveApplication(this, currentAdViewIndex);    
        
        CustomEvents.instance().registerClickOfInterstitial();

        // Same label as for impressions, sent with Click instead of Impressions.
        GoogleAnalytics.instance().sendEvent("Banners", String.format("%s_Interstitial_%s_%d",
                this.identifier,
                this.exhibitionType == ExhibitionType.TIME_INTERVAL ? "TIME_INTERVAL" : "EVENT_COUNT",
                this.exhibitionInterval / 1000), "Click");
    }
    
    private boolean hasAlertOnScreen() {
        return false;
    }
    
    public long getExhibitionInterval() {
        return exhibitionInterval;
    }

    /**
     * Milliseconds; timers already scheduled keep their old delay.
     */
    public void setExhibitionInterval(long exhibitionInterval) {
        this.exhibitionInterval = exhibitionInterval;
    }
    
    public long getExhibitionEventCount() {
        return exhibitionEventCount;
    }

    /**
     * Threshold compared with currentEventCount in registerAndTryToShow.
     */
    public void setExhibitionEventCount(long exhibitionEventCount) {
        this.exhibitionEventCount = exhibitionEventCount;
    }
    
    /**
     * @return the cascadeRetryInCellularIntervalInSec
     */
    public long getCascadeRetryInCellularIntervalInSec() {
        return cascadeRetryInCellularIntervalInSec;
    }

    /**
     * @param cascadeRetryInCellularIntervalInSec the cascadeRetryInCellularIntervalInSec to set
     */
    public void setCascadeRetryInCellularIntervalInSec(long cascadeRetryInCellularIntervalInSec) {
        // Seconds; read each time an upgrade search is scheduled on a non-Wi-Fi connection.
        this.cascadeRetryInCellularIntervalInSec = cascadeRetryInCellularIntervalInSec;
    }

    /**
     * @return the cascadeRetryInWifiIntervalInSec
     */
    public long getCascadeRetryInWifiIntervalInSec() {
        return cascadeRetryInWifiIntervalInSec;
    }

    /**
     * @param cascadeRetryInWifiIntervalInSec the cascadeRetryInWifiIntervalInSec to set
     */
    public void setCascadeRetryInWifiIntervalInSec(long cascadeRetryInWifiIntervalInSec) {
        // Seconds; read each time an upgrade search is scheduled on Wi-Fi.
        this.cascadeRetryInWifiIntervalInSec = cascadeRetryInWifiIntervalInSec;
    }
}
