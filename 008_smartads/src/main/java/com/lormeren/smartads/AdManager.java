/*
 * Runs the game's ads as one shared AdManager: it reads a phone or tablet JSON properties file
 * from the app's raw resources, gets an ad configuration from AdRemoteManager (or a default one
 * from AdModelFactory), and builds banners, interstitials and a medium rectangle into an
 * AdInventory. The game must call createInstance first and start next; start reads the properties,
 * the remote callback runs requestTagsResponse on a background thread, and setupAds moves slot
 * creation onto the UI thread, which posts "kadsReady" once every slot exists. After that the
 * game's public calls switch banner modes, show fullscreen ads at match points or on game events,
 * and preload and show the medium rectangle. java.util.Timer threads drive the fat-finger in-game
 * interstitial and the medium-rectangle delay and retry, and AdManagerEvents listeners track
 * medium-rectangle loads. Billing calls and the VIP flag remove ads by destroying the inventory,
 * and they share the adsRemoved flag with start.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lormeren.billing.BillingManager;
import com.lormeren.billing.ProductInfo;
import com.lormeren.billing.PurchaseData;
import com.lormeren.customevents.CustomEvents;
import com.lormeren.googleanalytics.GoogleAnalytics;
import com.lormeren.logger.Logger;
import com.lormeren.smartads.adremote.AdModel;
import com.lormeren.smartads.adremote.AdModelFactory;
import com.lormeren.smartads.adremote.AdRemoteManager;
import com.lormeren.smartads.adremote.Attribute;
import com.lormeren.smartads.adremote.StartEndInterstitialDefinitions;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.ads.AdInventory;
import com.lormeren.smartads.ads.BannerAd;
import com.lormeren.smartads.ads.FullscreenAd;
import com.lormeren.smartads.ads.MediumRect;
import com.lormeren.smartads.helper.ScreenMetrics;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.google.android.gms.ads.AdSize;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {

	// static stuff
	private static AdManager instance = null;
	/**
	 * Picks which one of the three banners is enabled; setCurrentBannerMode and refreshBanner
	 * switch on it.
	 */
	public enum BannerMode { SINGLE_PLAYER, MULTI_PLAYER, MENU };	
	public enum DeviceAlias { PHONE, TABLET };
	
	/**
	 * URL template whose application name, country and app version are brace-wrapped placeholders;
	 * no method shown here reads it.
	 */
	public static final String PRODUCTION_TAG_URL = "http://www.configuration-host.example/site/mobile/configuration/v2?applicationName={APP_NAME}&country={COUNTRY}&version={APP_VERSION}";
	
	// instance variables
	private Activity currentActivity = null;	
	/**
	 * Set by requestTagsResponse and null until then; setInGameInterstitialEnabled and
	 * getAttribute check for null before using it.
	 */
	private AdModel adModel = null;
	/**
	 * Position of the single-player in-game banner, read from the properties file in
	 * setupAdsDelayed; it stays null when that slot is inactive.
	 */
	private SmartBannerPosition bannerPosition = null;
	/**
	 * Chosen once in the constructor from the first activity's display; setActivity does not
	 * recompute it.
	 */
	private AdSize bannerSize = null;
	/**
	 * Set to MENU by setupAdsDelayed when both the menu and single-player banners exist, and
	 * otherwise changed only through setCurrentBannerMode.
	 */
	private BannerMode currentBannerMode = BannerMode.SINGLE_PLAYER; 	
	
	/**
	 * When true, start and setupAds turn logging on even outside debug mode.
	 */
	private boolean forceLogEnabled;
	/**
	 * True after a remove-ads purchase, a restore, or a VIP registration; start reloads it from
	 * BillingManager.
	 */
	private boolean adsRemoved;
	private boolean inGameInterstitialEnabled;
	private boolean interstitialOnScreen;
	/**
	 * Set by handleFatFingerTimeOut when the draw says to wait; the next registerEventAndTryToShow
	 * call then shows the in-game interstitial and clears it.
	 */
	private boolean fatFingerShowOnNextIteration;
	/**
	 * Fat-finger timer for the in-game interstitial; each timeout cancels it and may schedule a
	 * fresh one.
	 */
	private Timer timer;
	/**
	 * While true, start posts "kadsReady" and returns without building any ads.
	 */
	private boolean playerVip;
	
	/**
	 * True between a medium-rectangle load event and the next show; showMediumRect refuses while
	 * it is false.
	 */
	private boolean mediumRectAvailable;
	/**
	 * Blocks a second preload while one refresh is still pending; load and failure events clear
	 * it.
	 */
	private boolean mediumRectLoading;
	private String  gameName;
	/**
	 * Delay timer for showMediumRect; a new delayed show cancels the previous one so only the
	 * latest call fires.
	 */
	private Timer timerMR;
	/**
	 * Ten-second retry timer started after a medium-rectangle load failure.
	 */
	private Timer timerRetryMR;
	/**
	 * Keeps start from registering the two medium-rectangle listeners again when it runs a second
	 * time after a VIP toggle.
	 */
	private boolean mediumRectListenersRegistered;
	
	/**
	 * Set only when start gets past the removed/VIP check, so a start call made while ads are
	 * removed can be repeated later.
	 */
	private boolean initialized;
	
	
	/**
	 * Holds every created ad slot; purchase and restore callbacks destroy it and set it to null,
	 * which the null checks in the public methods then handle.
	 */
	private AdInventory ads;
	
	/**
	 * Private so that createInstance is the only way in; the activity given here also sizes the
	 * banner and creates the billing, analytics and events singletons.
	 */
	private AdManager(Activity currentActivity) {

		this.currentActivity = currentActivity;		
		Logger.create(this.currentActivity, SmartAdsInformationHelper.getLibName());
		// Logging starts on and setupAds later sets it from debug mode, forceLogEnabled and the
		// model's QA flag.
		SmartAdsInformationHelper.instance().setLogEnabled(true);

		SmartAdsManager.createInstance(this.currentActivity);
		CustomEvents.createInstance(this.currentActivity);
		GoogleAnalytics.createInstance(this.currentActivity);
		BillingManager.createInstance(this.currentActivity);
		
		this.forceLogEnabled = false;		
		this.adsRemoved = false;
		this.inGameInterstitialEnabled = true;
		this.interstitialOnScreen = false;
		this.ads = new AdInventory();
		this.currentBannerMode = BannerMode.SINGLE_PLAYER;
		
		this.mediumRectAvailable = false;
		this.mediumRectLoading = false;
		
		this.playerVip = false;
		this.initialized = false;
		
		// Needs currentActivity already set, since the screen size is measured from its window.
		this.bannerSize = findBetterBannerSize();
	}
		
	/**
	 * Only the first call creates the manager; later calls with another activity are ignored, so
	 * use setActivity to switch activities.
	 */
	public static void createInstance(Activity activity) {
		if (AdManager.instance == null) {
			AdManager.instance = new AdManager(activity);
		}
	}
	
	/**
	 * Returns null until createInstance has run.
	 */
	public static AdManager instance() {				
		return AdManager.instance;
	}
		
	/**
	 * Reads a raw resource as text, one line at a time, appending a newline after each line
	 * including the last; returns null if reading fails.
	 */
	public static String readRawTextFile(Context ctx, int resId)
	{
	     InputStream inputStream = ctx.getResources().openRawResource(resId);

	     InputStreamReader inputreader = new InputStreamReader(inputStream);
	     BufferedReader buffreader = new BufferedReader(inputreader);
	     String line;
	     StringBuilder text = new StringBuilder();

	     try {
	         // readLine drops line endings, so each line gets a '\n' added back to keep line
	         // breaks inside the JSON text.
	         while (( line = buffreader.readLine()) != null) {
	             text.append(line);
	             text.append('\n');
	         }
	     } catch (IOException e) {
	         // The finally block still closes the reader before this null is returned.
	         return null;
	     } finally {
	         try {
	             buffreader.close();
	         } catch (IOException e) {
	             // nothing more to release
	         }
	     }
	     return text.toString();
	 }
	
	   
    Activity getCurrentActivity() {
        return currentActivity;
    }
    
	 
	public SmartBannerPosition getBannerPosition() {
		return this.bannerPosition;
	}
	
	public AdSize getBannerSize() {
		return this.bannerSize;
	}
	
	/**
	 * Only the single-player in-game banner has its view updated.
	 */
	public void updateBannerView(){
		if (this.ads != null && this.ads.getBannerInGameSinglePlayer() != null) {				
			this.ads.getBannerInGameSinglePlayer().updateBannerView();
		}	
	}
		
	/**
	 * Forwards the new activity to the single-player banner and to all five fullscreen slots that
	 * exist.
	 */
	public void setActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
		
		setBannerActivity(currentActivity);
		setInterstitialActivity(currentActivity);
	}
	
	public Activity getActivity() {
		return this.currentActivity;
	}
	
	/**
	 * Only the single-player in-game banner gets the new activity; the multiplayer and menu
	 * banners keep theirs.
	 */
	public void setBannerActivity(Activity bannerActivity) {
		if (this.ads != null && this.ads.getBannerInGameSinglePlayer() != null) {				
			this.ads.getBannerInGameSinglePlayer().setBannerActivity(bannerActivity);
		}
		
	}
	
	/**
	 * Each of the five fullscreen slots is updated only if it was created.
	 */
	public void setInterstitialActivity(Activity interstitialActivity) {
		
		if (this.ads != null && this.ads.getInterstitialInGame() != null) {				
			this.ads.getInterstitialInGame().setActivity(interstitialActivity);
		}
		
		if (this.ads != null && this.ads.getMatchStartSinglePlayer() != null) {				
			this.ads.getMatchStartSinglePlayer().setActivity(interstitialActivity);
		}
		
		if (this.ads != null && this.ads.getMatchEndSinglePlayer() != null) {				
			this.ads.getMatchEndSinglePlayer().setActivity(interstitialActivity);
		}
		
		if (this.ads != null && this.ads.getMatchStartMultiplayer() != null) {				
			this.ads.getMatchStartMultiplayer().setActivity(interstitialActivity);
		}
		
		if (this.ads != null && this.ads.getMatchEndMultiplayer() != null) {				
			this.ads.getMatchEndMultiplayer().setActivity(interstitialActivity);
		}		

	}
			
	public boolean isInGameInterstitialEnabled() {
		return inGameInterstitialEnabled;
	}

	/**
	 * The flag is stored even before the model loads, so setupAdsDelayed can read it when it
	 * decides whether to build the in-game interstitial.
	 */
	public void setInGameInterstitialEnabled(boolean inGameInterstitialEnabled) {
		this.inGameInterstitialEnabled = inGameInterstitialEnabled;
		
		// model not loaded
		if (this.adModel == null) {
			// With no model, no slot has been built, so there is nothing to create or destroy yet.
			return;
		}
		
		// Disabling stops any fat-finger timer, then destroys the interstitial and empties its
		// slot so a later enable can build a new one.
		if (this.ads != null && this.ads.getInterstitialInGame() != null && !this.inGameInterstitialEnabled) {
			if (this.adModel.isFatFingerEnabled() && this.timer != null) {
				this.timer.cancel();
				this.timer = null;  
			}
			this.ads.getInterstitialInGame().destroy();
			this.ads.setInterstitialInGame(null);
			if (this.adModel.isFatFingerEnabled() && this.timer != null) {
				this.timer.cancel();
				this.timer = null;  
			}
			
			SmartAdsInformationHelper.instance().log(String.format ("(%s) In-game interstitial/fullscreen disabled", this.getClass().getName()));
		}  

		else if (!this.adsRemoved && this.ads != null && this.ads.getInterstitialInGame() == null && inGameInterstitialEnabled) {
			// Re-enabling rebuilds the interstitial only when the model marks the slot active with
			// at least one tag, the same rule setupAdsDelayed uses.
			if (this.adModel.getInGameInterstitial().isActive() && this.adModel.getInGameInterstitial().getTags().size() > 0) {

				this.initInGameInterstitial();
				SmartAdsInformationHelper.instance().log(String.format ("(%s) In-game interstitial/fullscreen enabled", this.getClass().getName()));
			}			
		}
	}
	
	public boolean isInterstitialOnScreen() {
		return interstitialOnScreen;
	}

	/**
	 * Returns at once after a successful earlier start; when ads are removed or the player is VIP
	 * it posts "kadsReady" and leaves initialized false.
	 */
	public void start() {
		if (this.initialized) {
			return;
		}

		if(this.forceLogEnabled || Logger.isApplicationInDebugMode(this.currentActivity)) {
			SmartAdsInformationHelper.instance().setLogEnabled(true);			
		}		
		
		// Reread on each start so a purchase recorded by BillingManager turns off ad setup.
		this.adsRemoved = BillingManager.instance().removeAdsPurchased();
		
		// see if ad removed or user is VIP
		if (this.adsRemoved || this.playerVip) {			
			// "kadsReady" is posted here too so that the game waits the same way whether ads are
			// shown or not.
			AdManagerEvents.post ("kadsReady");
			SmartAdsInformationHelper.instance().log(String.format("(%s) AdManager - Ads removed ****", this.getClass().getName()));			
			return;
		}
		
		// Set before the asynchronous load so that a second start call during loading returns
		// early.
		this.initialized = true;
		
		// medium rect load results are tracked here
		if (!this.mediumRectListenersRegistered) {
		// Medium-rectangle load and failure events update mediumRectAvailable and
		// mediumRectLoading and start retries; the other event kinds are left to their own
		// listeners.
		this.mediumRectListenersRegistered = true;
		AdManagerEvents.registerListener(new AdManagerEvents.AdManagerEventsListener() {
			
			@Override
			public void onPostedEvent(String eventName,
					HashMap<String, Object> userInfo) {
				
				AdManager.this.mediumRectHandler(userInfo);
				
			}
		}, "konReceiveAd");
		
		AdManagerEvents.registerListener(new AdManagerEvents.AdManagerEventsListener() {
			
			@Override
			public void onPostedEvent(String eventName,
					HashMap<String, Object> userInfo) {
				
				AdManager.this.mediumRectFailedHandler(userInfo);
				
			}
		}, "konFailedToReceiveAd");
		}
		
		SmartAdsInformationHelper.instance().log(String.format("(%s) Start - AdManager", this.getClass().getName()));		
		SmartAdsInformationHelper.instance().log(String.format("(%s) SmartAds - version:  %s", this.getClass().getName(),SmartAdsInformationHelper.getLibVersion()));
		
		SmartAdsInformationHelper.instance().log(String.format("(%s) App version: %s", this.getClass().getName(), SmartAdsInformationHelper.getLibVersion()));
		
        	// The tablet file is chosen when ScreenMetrics reports a tablet, the phone file
        	// otherwise; setupAdsDelayed, purchaseRemoveAds and restorePurchases repeat this same
        	// choice.
        	String smartProperties = "smart_ads_phone_properties";
        	if (ScreenMetrics.isTablet(this.currentActivity)) {
        		smartProperties = "smart_ads_tablet_properties";
        	}

	        int id = currentActivity.getResources().getIdentifier(smartProperties, "raw", this.currentActivity.getPackageName());	
	        
	        // Resources.getIdentifier returns 0 when no raw resource has that name, so a missing
	        // properties file stops start with an exception.
	        if (id == 0) {
	        	throw new RuntimeException("Yout MUST provide ad smart ads properties (json) file. \n Json file names, smart_ads_phone_properties | smart_ads_tablet_properties.");	        	
	        } 
	        
	        String jsonString = AdManager.readRawTextFile(currentActivity,id);
	        
		try {
			JSONObject appProperties = new JSONObject(jsonString);			
			final String applicationString = appProperties.getString("mobileApp");
			// The "mobileApp" value names the application for the remote configuration request; a
			// missing key throws JSONException and ends in the RuntimeException below.
			AdRemoteManager.instance().init(this.currentActivity, applicationString, new AdRemoteManager.AdRemoteManagerListener() {
								
				@Override
				public void onReceiveCallback(boolean success) {
					SmartAdsInformationHelper.instance().log(String.format("(%s) Loaded configuration from intranet: %s", this.getClass().getName(), success));
					// Runs whether or not the download succeeded, since requestTagsResponse falls
					// back to the default configuration, and it runs off the thread that made the
					// callback.
					AsyncTask.execute(new Runnable() {
					    @Override
					    public void run() {                
					    	AdManager.this.requestTagsResponse();
					    }
					});
				}
				
			});


		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("App default properties cannot be null!");
		}	        
	        		
	}	

	/**
	 * Runs on an AsyncTask thread and builds the model either from the downloaded configuration
	 * or, when there is none, from the app's default.
	 */
	private void requestTagsResponse() {
					
		BannerConfigurationData bannerConfiguration = AdRemoteManager.instance().getConfigurationData();
		
		// A null configuration means the remote load gave nothing usable, so the bundled default
		// is used.
		if (bannerConfiguration == null) {			
			SmartAdsInformationHelper.instance().log(String.format("(%s) Loading default configuration", this.getClass().getName()));
			this.adModel = AdModelFactory.createFromDefault(this.currentActivity);
		}
		else {			
			adModel = AdModelFactory.createFromJson (bannerConfiguration);
		}
		
		
				
		if (this.adModel != null) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) AdModel Loaded", this.getClass().getName()));
			adModel.print();
			// Rechecked because a purchase may have completed while the configuration was loading.
			if (!adsRemoved) {
				setupAds();
			}
		}	
	}


	/**
	 * Sets logging from debug mode, forceLogEnabled or the model's QA flag, then hands slot
	 * creation to the UI thread.
	 */
	private void setupAds() {
		
		// Logging is turned off here for release builds unless forced, undoing the default set in
		// the constructor.
		if (this.forceLogEnabled || Logger.isApplicationInDebugMode(this.currentActivity) || this.adModel.isIntranetEnvironmentIsQA()) {
			SmartAdsInformationHelper.instance().setLogEnabled(true);			
		} else {
			SmartAdsInformationHelper.instance().setLogEnabled(false);	
		}
		
		// the ads build their views, so they are set up on the UI thread
		
		currentActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {     
		    	AdManager.this.setupAdsDelayed();
		    }
		});                		
	}
	
	/**
	 * Returns the screen diagonal in inches, rounded to one decimal, or 0.0 with no activity.
	 */
	private double screenSizeInInches()
	{
	    if (this.currentActivity != null) {
		    DisplayMetrics dm = new DisplayMetrics();
		    this.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // Width and height in pixels are divided by the dots per inch on each axis to give
		    // inches, and the diagonal follows from Pythagoras. For 1080x1920 pixels at 480 dpi on
		    // both axes: 2.25 and 4.0 inches, sqrt(5.0625 + 16) = 4.589, rounded to 4.6.
		    double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		    double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		    double screenInches = Math.sqrt(x+y);
		    Log.d("screenSizeInInches", "size: " + screenInches);
		    // Multiplying by ten, rounding and dividing by ten keeps one decimal: 4.589 gives
		    // 45.89, rounded to 46, then 4.6.
		    return (Math.round(screenInches * 10.0) / 10.0);
	    } else {
	    	return 0.0;
	    }
	}
	
	/**
	 * Picks the banner size from the rounded diagonal: 8.0 inches or more gives LEADERBOARD, 7.0
	 * up to 7.9 gives FULL_BANNER, anything smaller (including 0.0 with no activity) gives BANNER;
	 * the 4.6-inch example above gets BANNER.
	 */
	private AdSize findBetterBannerSize() {
		double screenInches = this.screenSizeInInches();		
								
		if (screenInches >= 8.0) {
			return AdSize.LEADERBOARD;
		}
		if (screenInches >= 7.0) {
			return AdSize.FULL_BANNER;
		}
		return AdSize.BANNER;
	}
			
	/**
	 * Runs on the UI thread and rereads the properties file for banner positions. Each slot
	 * is created only if the model marks it active with at least one tag. A missing position key
	 * gives a JSONException, turned into a RuntimeException. A position name unknown to
	 * SmartBannerPosition makes valueOf throw.
	 */
	private void setupAdsDelayed() {
		
		String smartProperties = "smart_ads_phone_properties";
    	if (ScreenMetrics.isTablet(this.currentActivity)) {
    		smartProperties = "smart_ads_tablet_properties";
    	}

        int id = currentActivity.getResources().getIdentifier(smartProperties, "raw", this.currentActivity.getPackageName());
        
        String jsonString = AdManager.readRawTextFile(currentActivity, id);        
        
		try {
			JSONObject appProperties = new JSONObject(jsonString);
											
			SmartAdsInformationHelper.instance().log(String.format("(%s) Using bannerSize: %s", this.getClass().getName(), this.bannerSize.toString()));
			
			// Banner IN GAME SP
			if (this.adModel.getBannerInGameSp().isActive() && this.adModel.getBannerInGameSp().getTags().size() > 0) {
				
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER INGAME SP", this.getClass().getName()));
				this.ads.setBannerInGameSinglePlayer(
						new BannerAd(SmartAdsManager.instance().createBanner(this.currentActivity,
								this.adModel.getBannerInGameSp().getBannerType(),
								this.adModel.getBannerInGameSp().getTags(), this.bannerSize, 
								this.adModel.getBannerInGameSp().getRefreshInterval(), "BANNER_INGAME_SP")));			
				// Kept in the bannerPosition field, unlike the multiplayer and menu positions, so
				// getBannerPosition can expose it.
				this.bannerPosition = SmartBannerPosition.valueOf((String) appProperties.get("bannerInGameSPPosition"));
				this.ads.getBannerInGameSinglePlayer().setPosition(this.bannerPosition);
				this.ads.getBannerInGameSinglePlayer().setOffset(0, 0);
									
			} 
			
			// Banner IN GAME MP
			if (this.adModel.getBannerInGameMp().isActive() && this.adModel.getBannerInGameMp().getTags().size() > 0) {
				
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER INGAME MP", this.getClass().getName()));
				
				this.ads.setBannerInGameMultiplayer(
						new BannerAd(SmartAdsManager.instance().createBanner(this.currentActivity,
								this.adModel.getBannerInGameMp().getBannerType(),
								this.adModel.getBannerInGameMp().getTags(),									
								this.bannerSize, 
								this.adModel.getBannerInGameMp().getRefreshInterval(), "BANNER_INGAME_MP")));
				// Created disabled; it is enabled only when setCurrentBannerMode selects
				// MULTI_PLAYER.
				this.ads.getBannerInGameMultiplayer().setEnabled(false);
				
				SmartBannerPosition bannerPosition = SmartBannerPosition.valueOf((String) appProperties.get("bannerInGameMPPosition"));
				this.ads.getBannerInGameMultiplayer().setPosition(bannerPosition);
				this.ads.getBannerInGameMultiplayer().setOffset(0, 0);												
			}
			
			// Banner MENU
			
			SmartBannerPosition bannerMenuPosition;
			if (this.adModel.getBannerMenu().isActive() && this.adModel.getBannerMenu().getTags().size() > 0) {
				
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER MENU", this.getClass().getName()));
				
				this.ads.setBannerMenu
					(new BannerAd(SmartAdsManager.instance().createBanner(this.currentActivity,
							this.adModel.getBannerMenu().getBannerType(),
							this.adModel.getBannerMenu().getTags(),									
							this.bannerSize, 
							this.adModel.getBannerMenu().getRefreshInterval(), "BANNER_MENU"))); 									
				
				
				bannerMenuPosition = SmartBannerPosition.valueOf((String) appProperties.get("bannerMenuPosition"));
				this.ads.getBannerMenu().setPosition(bannerMenuPosition);
				this.ads.getBannerMenu().setOffset(0, 0);
				
				// With a menu banner the app starts in MENU mode, so the single-player banner is
				// turned off to leave one banner on screen.
				if (this.ads.getBannerInGameSinglePlayer() != null) {
					this.ads.getBannerInGameSinglePlayer().setEnabled(false);
					this.currentBannerMode = BannerMode.MENU;
				}
			}
			
			// interstitial IN GAME START
			if (this.adModel.getInGameInterstitial().isActive() && this.adModel.getInGameInterstitial().getTags().size() > 0) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup FULL INGAME SP", this.getClass().getName()));
									
				// The game may have disabled the in-game interstitial before setup;
				// setInGameInterstitialEnabled(true) can still build it later.
				if (this.inGameInterstitialEnabled) {
					this.initInGameInterstitial();
				} else {
					SmartAdsInformationHelper.instance().log(String.format("(%s) FULL INGAME SP - not created - disabled by game code", this.getClass().getName()));					
				}									
			}
			
			// Match Start Single Player  Interstitial
			if (this.adModel.getMatchStartSinglePlayer().isActive() && this.adModel.getMatchStartSinglePlayer().getTags().size() > 0) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH START SP", this.getClass().getName()));
				
				ads.setMatchStartSinglePlayer
					(this.startMatchStartOrEndInterstitial(this.adModel.getMatchStartSinglePlayer(), this.adModel.getMatchStartSinglePlayer().getBannerType(), "SINGLE_PLAYER_FULL_MATCHSTART"));
									
			}
			
			// Match End Single Player  Interstitial
			if (this.adModel.getMatchEndSinglePlayer().isActive() && this.adModel.getMatchEndSinglePlayer().getTags().size() > 0) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH END SP", this.getClass().getName()));
				
				ads.setMatchEndSinglePlayer
					(this.startMatchStartOrEndInterstitial(this.adModel.getMatchEndSinglePlayer(), this.adModel.getMatchEndSinglePlayer().getBannerType(), "SINGLE_PLAYER_FULL_MATCHEND"));									
			}
			
			// Match Start Multi Player Interstitial
			if (this.adModel.getMatchStartMultiplayer().isActive() && this.adModel.getMatchStartMultiplayer().getTags().size() > 0) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH START MP", this.getClass().getName()));	
				
				ads.setMatchStartMultiplayer
					((this.startMatchStartOrEndInterstitial(this.adModel.getMatchStartMultiplayer(), this.adModel.getMatchStartMultiplayer().getBannerType(), "MULTI_PLAYER_FULL_MATCHSTART")));														
			}
			
			// Match End Multi Player Interstitial
			if (this.adModel.getMatchEndMultiplayer().isActive() && this.adModel.getMatchEndMultiplayer().getTags().size() > 0) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH END MP", this.getClass().getName()));	
				
				ads.setMatchEndMultiplayer
					(this.startMatchStartOrEndInterstitial(this.adModel.getMatchEndMultiplayer(), this.adModel.getMatchEndMultiplayer().getBannerType(), "MULTI_PLAYER_FULL_MATCHEND"));													
			}
			
			// Medium Rect
			if (this.adModel.getMediumRectangle().isActive() && this.adModel.getMediumRectangle().getTags().size() > 0) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MEDIUM RECT", this.getClass().getName()));
				int mediumRectId = SmartAdsManager.instance().createMediumRect(this.currentActivity, 
						this.adModel.getMediumRectangle().getBannerType(),
						this.adModel.getMediumRectangle().getTags(), "MEDIUM_RECT");
				
				this.ads.setMediumRectangle(new MediumRect(mediumRectId));
				SmartBannerPosition mediumRectPosition = SmartBannerPosition.valueOf((String) appProperties.get("mediumRectPosition"));
				this.ads.getMediumRectangle().setPosition(mediumRectPosition);
				this.ads.getMediumRectangle().setOffset(0,  0);
			}						
						
			//Post Ads are Ready - after all ads created --------------------------				
			AdManagerEvents.post ("kadsReady");
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("App properties cannot be null.");
		}	
	}
	
	/**
	 * Builds a match start or end fullscreen slot that is triggered by EVENT_COUNT; the game shows
	 * it by direct show calls rather than by counting events.
	 */
	private FullscreenAd startMatchStartOrEndInterstitial (StartEndInterstitialDefinitions startEndInterstitialDefinitions, Types.BannerType bannerType, String bannerName) {
		// Types.BannerSizeType.valueOf throws IllegalArgumentException when the configured size
		// names no constant.
		if(Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == Types.BannerSizeType.valueOf(startEndInterstitialDefinitions.getSize())) {
			
			int interstitialId = SmartAdsManager.instance().createInterstitial(this.currentActivity,
					bannerType,
					startEndInterstitialDefinitions.getTags(),									
					SmartAd.ExhibitionType.EVENT_COUNT, 99999999L,
					startEndInterstitialDefinitions.getDisplayProbability(),
					this.adModel.getCascadeRetryInWifiIntervalInSec(), 
					this.adModel.getCascadeRetryInCellularIntervalInSec(), bannerName);	
			
			return new FullscreenAd(interstitialId, Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL);
						
		} else {
			
			// Non-interstitial sizes become a fullscreen ad; only the 300x250 STRETCHED size sets
			// the double-size flag, and the cascade retry intervals are not passed on this path.
			boolean doubleSizeFullscreen = false;
			if(Types.BannerSizeType.BANNER_SIZE_TYPE_SIZE_300_x_250_STRETCHED == Types.BannerSizeType.valueOf(startEndInterstitialDefinitions.getSize())) {
				doubleSizeFullscreen = true;
			} 
											
			int interstitialId = SmartAdsManager.instance().createFullscreenAd(this.currentActivity, 
					bannerType, 
					startEndInterstitialDefinitions.getTags(),									
					SmartAd.ExhibitionType.EVENT_COUNT, 99999999L, 
					startEndInterstitialDefinitions.getDisplayProbability(),
					doubleSizeFullscreen, bannerName);
			
			return new FullscreenAd (interstitialId, Types.BannerSizeType.valueOf(startEndInterstitialDefinitions.getSize()));
						
		}
	}
	
	/**
	 * Builds the in-game interstitial from the model's type, value and size; does nothing if it
	 * already exists.
	 */
	private void initInGameInterstitial() {
		
		// already inited
		if (this.ads != null && this.ads.getInterstitialInGame() != null) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) initInGameInterstitial: already created", this.getClass().getName()));
			return;
		}
		
		SmartAd.ExhibitionType exhibitionType;
		long triggerValue;
		int displayProbability;

		// For a time-in-seconds type the value is in seconds, so it is multiplied by 1000 for
		// milliseconds below; e.g. a value of 60 becomes 60000 ms.
		if (Types.TagCriteriaType.TAG_CRITERIA_TYPE_TIME_IN_SECONDS == Types.TagCriteriaType.valueOf(adModel.getInGameInterstitial().getType())) {
			
			// With fat finger on, the ad itself gets an event-count trigger with 100% probability,
			// and timing comes from this manager's timer through handleFatFingerTimeOut and
			// registerEventAndTryToShow.
			if (this.adModel.isFatFingerEnabled()) {
				SmartAdsInformationHelper.instance().log(String.format("(%s) Fat finger enabled (%s)", 
						this.getClass().getName(), SmartAdsInformationHelper.instance().today()) );
				exhibitionType = SmartAd.ExhibitionType.EVENT_COUNT;
				triggerValue = 999999999L;
				displayProbability = 100;				
				fatFingerShowOnNextIteration = false;
				
				// The timer runs handleFatFingerTimeOut on its own thread once, after value
				// seconds.
				timer = new Timer();

				timer.schedule(new TimerTask() {

		            @Override
		            public void run() {//TimerTask
		            	AdManager.this.handleFatFingerTimeOut();
		            }

		        }, this.adModel.getInGameInterstitial().getValue() * 1000L);//timer.schedule

			}			           		            
			else {
				// Without fat finger the ad shows itself on a time interval, e.g. value 45 becomes
				// 45000 ms.
				exhibitionType = SmartAd.ExhibitionType.TIME_INTERVAL;
				triggerValue = this.adModel.getInGameInterstitial().getValue() * 1000L;
				displayProbability = this.adModel.getInGameInterstitial().getDisplayProbability();
			}
		} else {
			// Any other criteria type is treated as an event count, with the value used unchanged
			// as the number of events.
			exhibitionType = SmartAd.ExhibitionType.EVENT_COUNT;
			triggerValue = this.adModel.getInGameInterstitial().getValue();
			displayProbability = this.adModel.getInGameInterstitial().getDisplayProbability();													
		}							
					
		// interstitial InGame						
		
		if(Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL == Types.BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize())) {
									
			// Only the interstitial size gets the cascade retry intervals for Wi-Fi and cellular
			// networks.
			int interstitialId = SmartAdsManager.instance().createInterstitial(this.currentActivity, 
					this.adModel.getInGameInterstitial().getBannerType(), 
					this.adModel.getInGameInterstitial().getTags(), 
					exhibitionType, triggerValue, displayProbability,
					this.adModel.getCascadeRetryInWifiIntervalInSec(), 
					this.adModel.getCascadeRetryInCellularIntervalInSec(), 
					"SINGLE_PLAYER_FULL_INGAME");
									
			this.ads.setInterstitialInGame(new FullscreenAd(interstitialId, Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL));
									
		} else {								
			// Same size rule as startMatchStartOrEndInterstitial: only 300x250 STRETCHED doubles
			// the fullscreen ad.
			boolean doubleSizeFullscreen = false;
			if(Types.BannerSizeType.BANNER_SIZE_TYPE_SIZE_300_x_250_STRETCHED == Types.BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize())) {
				doubleSizeFullscreen = true;
			} 
																						
			int interstitialId = SmartAdsManager.instance().createFullscreenAd(this.currentActivity, 
					this.adModel.getInGameInterstitial().getBannerType(), 
					this.adModel.getInGameInterstitial().getTags(), 
					exhibitionType, triggerValue, displayProbability, 										
					doubleSizeFullscreen, "SINGLE_PLAYER_FULL_INGAME");
																													
			this.ads.setInterstitialInGame(new FullscreenAd(interstitialId, Types.BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize())));              								

		}				
				
		
	}
	
	/**
	 * Runs on a Timer thread each time the fat-finger interval ends and decides whether to show
	 * the in-game interstitial now or on the next game event.
	 */
	private void handleFatFingerTimeOut() {
		// The timer is single-use, so it is cancelled and cleared and a new one is made if showing
		// restarts the cycle.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		
		// 1..100

		int rand = (int) (Math.random() * 100);
		// Math.random() * 100 is in [0, 100), the cast gives 0..99, and adding 1 gives 1..100.
		rand = rand + 1;

		SmartAdsInformationHelper.instance().log(String.format("(%s) Fat finger timeout (%s) - probability to show only on next touch: %d, random value: %d", 
				this.getClass().getName(), SmartAdsInformationHelper.instance().today(),  this.adModel.getFatFingerProbability(), rand));

		// With a fat-finger probability of 30, draws of 1..30 (30 of 100) wait for the next touch,
		// and 31..100 show the ad now; a probability of 0 always shows now.
		if (rand <= this.adModel.getFatFingerProbability()) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) Will show ad on next touch", this.getClass().getName()));
			fatFingerShowOnNextIteration = true;			
		}
		else {
			SmartAdsInformationHelper.instance().log(String.format("(%s) Will show ad now", this.getClass().getName()));
			// The in-game interstitial may have been removed while this task was already running;
			// then nothing is shown and no timer is restarted.
			AdInventory inventory = this.ads;
			FullscreenAd interstitial = inventory != null ? inventory.getInterstitialInGame() : null;
			if (interstitial == null) {
				return;
			}
			interstitial.show();
			SmartAdsInformationHelper.instance().log(String.format("(%s) Restarting fat finger timer (%s)", this.getClass().getName(), SmartAdsInformationHelper.instance().today()));
			// The next interval starts after the ad is shown; on the next-touch path the timer is
			// restarted by registerEventAndTryToShow instead.
			timer = new Timer();

			timer.schedule(new TimerTask() {

	            @Override
	            public void run() {//TimerTask
	            	AdManager.this.handleFatFingerTimeOut();
	            }

	        }, this.adModel.getInGameInterstitial().getValue() * 1000L);//timer.schedule

		}									
		
	}
	
	
	/*
	 *public APIs 
	 */			
	public BannerMode getCurrentBannerMode() {
		return this.currentBannerMode;
	}

	/**
	 * When neither the menu nor the multiplayer banner exists the mode is left unchanged, so a
	 * game with only the single-player banner stays in SINGLE_PLAYER.
	 */
	public void setCurrentBannerMode(BannerMode bannerMode) {
		
		// With ads null after a purchase this check is false, and the method just records the mode
		// below.
		if (this.ads != null && this.ads.getBannerMenu() == null && this.ads.getBannerInGameMultiplayer() == null) {
			return;
		}
		
		if (this.ads != null && this.ads.getBannerMenu() != null) {
			this.ads.getBannerMenu().setEnabled(bannerMode == BannerMode.MENU);				
		} 	
		
		if (this.ads != null && this.ads.getBannerInGameSinglePlayer() != null) {
			this.ads.getBannerInGameSinglePlayer().setEnabled(bannerMode == BannerMode.SINGLE_PLAYER);
		}
				
		if (this.ads != null &&  this.ads.getBannerInGameMultiplayer() != null) {
			this.ads.getBannerInGameMultiplayer().setEnabled(bannerMode == BannerMode.MULTI_PLAYER);
		}
		

		// Each existing banner is enabled only when it matches the new mode, so at most one of the
		// three is on.
		this.currentBannerMode = bannerMode;
	}
	
	/**
	 * Shows the in-game interstitial at once, bypassing the event-count or fat-finger rules; logs
	 * and does nothing when the slot is absent.
	 */
	public void showInGameInterstitial() {
		if (this.ads != null && this.ads.getInterstitialInGame() != null) {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showInGameInterstitial", this.getClass().getName()));
			this.ads.getInterstitialInGame().show();
		}  else {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showInGameInterstitial: not active or ads were removed", this.getClass().getName()));
		}		
	}
	
	public void showMatchStartSinglePlayer() {
		
		if (this.ads != null && this.ads.getMatchStartSinglePlayer() != null) {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showMatchStartSinglePlayer", this.getClass().getName()));
			this.ads.getMatchStartSinglePlayer().show();
		}  else {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showMatchStartSinglePlayer: not active or ads were removed", this.getClass().getName()));
		}		
	}

	public void showMatchEndSinglePlayer() {
		if (this.ads != null && this.ads.getMatchEndSinglePlayer() != null) {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showMatchEndSinglePlayer", this.getClass().getName()));
			this.ads.getMatchEndSinglePlayer().show();
		}  else {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showMatchEndSinglePlayer: not active or ads were removed", this.getClass().getName()));
		}				
	}
	
	public void showMatchStartMultiplayer() {
		if (this.ads != null && this.ads.getMatchStartMultiplayer() != null) {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showMatchStartMultiplayer", this.getClass().getName()));
			this.ads.getMatchStartMultiplayer().show();
		}  else {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showMatchStartMultiplayer: not active or ads were removed", this.getClass().getName()));
		}
				
	}
	
	public void showMatchEndMultiplayer() {
		if (this.ads != null && this.ads.getMatchEndMultiplayer() != null) {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showMatchEndMultiplayer", this.getClass().getName()));
			this.ads.getMatchEndMultiplayer().show();
		}  else {
			SmartAdsInformationHelper.instance().log(String.format ("(%s) showMatchEndMultiplayer: not active or ads were removed", this.getClass().getName()));
		}
		
	}
	
	/**
	 * The game calls this on each in-game event; what happens depends on whether fat finger is
	 * enabled.
	 */
	public void registerEventAndTryToShow() {
		if (this.ads != null && this.ads.getInterstitialInGame() != null) {
			
			// adModel is non-null here because the interstitial slot is only built after the model
			// loads.
			if (this.adModel.isFatFingerEnabled()) {
				
				   // With fat finger, an event only shows the ad when the last timeout chose to
				   // wait; otherwise the event is ignored.
				   if (this.fatFingerShowOnNextIteration) {
					   this.fatFingerShowOnNextIteration = false;
					   ads.getInterstitialInGame().show();

					   timer = new Timer();

					   timer.schedule(new TimerTask() {

				            @Override
				            public void run() {//TimerTask
				            	AdManager.this.handleFatFingerTimeOut();
				            }

				        }, this.adModel.getInGameInterstitial().getValue() * 1000L);//timer.schedule
				   }
				
			} else {
				   // Without fat finger the ad applies its own event count or time rule and
				   // probability.
				   ads.getInterstitialInGame().registerEventAndTryToShow();
			}
						
		}
	}
	
	/**
	 * Shows the loaded medium rectangle at once or after delay milliseconds; returns false when
	 * there is no slot or no loaded ad, true when it is shown or scheduled.
	 */
	public boolean showMediumRect(long delay) {
													
		if (this.ads == null || this.ads.getMediumRectangle() == null) {
			return false;
		}
					
		if (!this.mediumRectAvailable) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) showMediumRect - ad not loaded, will not show", this.getClass().getName()));
			return false;
		}
		
		
		// Timer.schedule takes milliseconds; the shown flag is cleared only when
		// showMediumRectDelayed runs.
		if (delay > 0) {
			// A newer delayed show replaces the pending one instead of stacking.
			if (timerMR != null) {
				timerMR.cancel();
			}
			timerMR = new Timer();

			timerMR.schedule(new TimerTask() {

	            @Override
	            public void run() {//TimerTask
	            	AdManager.this.showMediumRectDelayed();
	            }

	        }, delay);   //timer.schedule
		} else {
			// Clearing the flag means each loaded ad is shown once; preloadMediumRect must run
			// again before the next show.
			this.ads.getMediumRectangle().setEnabled(true);
			this.mediumRectAvailable = false;						
		}
		
		// Prints whole seconds by integer division, e.g. a delay of 2500 ms is logged as 2.
		SmartAdsInformationHelper.instance().log(String.format("(%s) showMediumRect - will show in %d seconds", this.getClass().getName(), (delay/1000)));				
		return true;
	}			
	
	/**
	 * Timer callback for a delayed show: does nothing if the slot was removed meanwhile, otherwise
	 * enables the ad and uses up the loaded flag.
	 */
	private void showMediumRectDelayed() {
		if (this.ads == null || this.ads.getMediumRectangle() == null) {
			return;
		}
		
		if (timerMR != null) {
			timerMR.cancel();
			timerMR = null;
		}		
						
		this.ads.getMediumRectangle().setEnabled(true);
		this.mediumRectAvailable = false;
		
	}
	
	/**
	 * Starts a medium-rectangle load with the model's display probability, or always when
	 * forceLoad is true; skipped while an ad is loaded or a load is pending.
	 */
	public void preloadMediumRect(boolean forceLoad) {
		
 		if (this.ads == null || this.ads.getMediumRectangle() == null) {
			return;
		}
		
 		// 1. see if should load medium rect
 		int rand = (int) (Math.random() * 100);
		// Same 1..100 draw as the fat-finger timeout; it is made before the early returns, which
		// do not use it.
		rand = rand + 1;
		
		if (this.mediumRectAvailable) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) preloadMediumRect: ad already loaded", this.getClass().getName()));
			return;
		}
		
		if (this.mediumRectLoading) {
			SmartAdsInformationHelper.instance().log(String.format("(%s) preloadMediumRect: already loading", this.getClass().getName()));
			return;
		}
				
		SmartAdsInformationHelper.instance().log(String.format("(%s) preloadMediumRect - probability: %d, result: %d, force load: %s", 
				this.getClass().getName(), this.adModel.getMediumRectangle().getDisplayProbability(), rand, forceLoad));		
						
		// see if should load image next time
		if (rand <= this.adModel.getMediumRectangle().getDisplayProbability() || forceLoad) {
			// The loading flag stays set until mediumRectHandler or mediumRectFailedHandler
			// receives the result; with probability 40, draws 1..40 load and 41..100 skip unless
			// forced.
			this.mediumRectLoading = true;
			this.ads.getMediumRectangle().refresh();
		}

	}
	
	/**
	 * Hides the medium rectangle without touching mediumRectAvailable.
	 */
	public void hideMediumRect() {		
		if (this.ads == null || this.ads.getMediumRectangle() == null) {
			return;
		}
				
		this.ads.getMediumRectangle().setEnabled(false);
	}
	
	/**
	 * Reloads the medium rectangle without setting mediumRectLoading, so preloadMediumRect can
	 * still start its own load meanwhile.
	 */
	public void refreshMediumRect() {
		if (this.ads == null || this.ads.getMediumRectangle() == null) {
			return;
		}
		
		this.ads.getMediumRectangle().refresh();
	}
	
	/**
	 * True from a completed load until the ad is shown.
	 */
	public boolean isMediumRectAvailable() {
		return this.mediumRectAvailable;
	}
	
	/**
	 * Handles "konReceiveAd": the ad comes from the "ad" key of userInfo and the cast needs it to
	 * be a SmartAd.
	 */
	private void mediumRectHandler(HashMap<String, Object> userInfo) {
		SmartAd ad = (SmartAd) userInfo.get("ad");		
		// Exact class comparison, so only MediumRectAd itself counts; a subclass or any other ad
		// kind is ignored.
		if (ad.getClass() == MediumRectAd.class) {
			this.mediumRectAvailable = true;			
			this.mediumRectLoading = false;
		}		
	}
	
	/**
	 * Handles "konFailedToReceiveAd" for the medium rectangle by clearing the loading flag and
	 * retrying in 10 seconds.
	 */
	private void mediumRectFailedHandler(HashMap<String, Object> userInfo) {
		SmartAd ad = (SmartAd) userInfo.get("ad");		
		if (ad.getClass() == MediumRectAd.class) {			
			this.mediumRectLoading = false;
									
			// Timer.schedule takes milliseconds, so 10000 is a 10-second wait before tryToLoad.
			this.timerRetryMR = new Timer();
			this.timerRetryMR.schedule(new TimerTask() {

	            @Override
	            public void run() {//TimerTask
	            	AdManager.this.tryToLoad();
	            }

	        }, 10000);   //timer.schedule
						
		}
	}
	
	/**
	 * Retry callback on the Timer thread; it cancels its own timer first, then reloads if the slot
	 * still exists.
	 */
	private void tryToLoad() {
		
		if (this.timerRetryMR != null) {
			this.timerRetryMR.cancel();
			this.timerRetryMR = null;
		}		
						
		if (this.ads == null || this.ads.getMediumRectangle() == null) {
			return;
		}
				
		// Set before refreshing so preloadMediumRect does not start a second load while this one
		// is pending.
		this.mediumRectLoading = true;
		this.ads.getMediumRectangle().refresh();
	}
	
	/**
	 * Refreshes only the banner that matches the current mode; nothing happens if that banner was
	 * not created.
	 */
	public void refreshBanner () {
				
		if (this.currentBannerMode == BannerMode.MENU && this.ads != null && this.ads.getBannerMenu() != null) {
			this.ads.getBannerMenu().refresh();
		} else if (this.currentBannerMode == BannerMode.SINGLE_PLAYER && this.ads != null && this.ads.getBannerInGameSinglePlayer() != null) {
			this.ads.getBannerInGameSinglePlayer().refresh();
		} else if (this.currentBannerMode == BannerMode.MULTI_PLAYER && this.ads != null && this.ads.getBannerInGameMultiplayer() != null) {
			this.ads.getBannerInGameMultiplayer().refresh();
		}
	}

	
	/**
	 * Returns the value of a named model parameter, or null when the model is not loaded or no
	 * parameter has that name.
	 */
	public String getAttribute(String attribute) {
		
		if (this.adModel == null) {
			return null;
		}

		String value = null;
		
		List<Attribute> atts = this.adModel.getParameters();
		
		// The scan does not stop at a match, so if a name appears twice the last value wins.
		for (Attribute a : atts) {
			if (a.getAttribute().equals(attribute)) {
				value = a.getValue();
			}
		}
		
		return value;
	}


	public AdModel getAdModel() {
		return adModel;
	}


	public AdInventory getAds() {
		return ads;
	}
	
	/**
	 * Turning VIP on removes ads and tears down a started inventory; turning it off restores the
	 * purchase state and starts again; passing false when not VIP changes nothing.
	 */
	public void registerPlayerVipStatus(boolean playerVip) {
		if (playerVip) {
			this.adsRemoved = true;	
			this.playerVip = true;
			// Inventory is destroyed only after a successful start; before that, start's VIP check
			// keeps ads from being built.
			if (this.initialized) {
				if (this.timer != null) {
					this.timer.cancel();
					this.timer = null;
				}
				if (this.ads != null) {
					this.ads.destroy();
					this.ads = new AdInventory();
				}
				// Clearing this lets a later start rebuild the ads, which the VIP-off branch
				// relies on.
				this.initialized = false;
			}
		} else if (this.playerVip) {
			// Ads stay removed when a remove-ads purchase exists, in which case start posts
			// "kadsReady" and builds nothing.
			this.playerVip = false;
			this.adsRemoved = BillingManager.instance().removeAdsPurchased();	
			if (!this.initialized) {
				this.start();
			}
		}
	}
	
	/**
	 * Starts the remove-ads purchase with the product id from the properties file and reports the
	 * result as events.
	 */
	public void purchaseRemoveAds() {
		
		String smartProperties = "smart_ads_phone_properties";
    	if (ScreenMetrics.isTablet(this.currentActivity)) {
    		smartProperties = "smart_ads_tablet_properties";
    	}

        int id = currentActivity.getResources().getIdentifier(smartProperties, "raw", this.currentActivity.getPackageName());
        
        String jsonString = AdManager.readRawTextFile(currentActivity, id);        
        
		try {
			JSONObject appProperties = new JSONObject(jsonString);
				    				    				    
		    String prodId = appProperties.getString("removeAdsProductId");
	  	    // The product id is placed into a JSON string without escaping, so the id must not
	  	    // contain quotes.
	  	    String configStr = "{\"productId\": \"" + prodId + "\"}";		    
	  	    ProductInfo info = new ProductInfo(configStr);
			
			BillingManager.instance().purchaseProduct(info, new BillingManager.BillingManagerListener() {
				
				@Override
				public void onRestore(List<PurchaseData> restoredProducts) {
					// no op
				}
				
				@Override
				public void onFetchedProducts(ProductInfo[] products) {
					// no op
				}
				
				@Override
				public void onComplete(PurchaseData purchaseData) {
					// Billing is told first, then the game gets "kadsRemoved", and the inventory
					// is destroyed and set to null on the UI thread, where the ad views live.
					BillingManager.instance().updateRemoveAdsPurchased();
					AdManagerEvents.post ("kadsRemoved");
					AdManager.this.adsRemoved = true;
					
					currentActivity.runOnUiThread(new Runnable() {
					     public void run() {
							AdManager.this.ads.destroy();
							AdManager.this.ads = null;
					     }
					});
				}
				
				@Override
				public void onCancel() {
					AdManagerEvents.post ("kadsRemoveCanceled");	
				}

				@Override
				public void onError(String error) {
					AdManagerEvents.post ("kadsNotRemoved");
				}
			
			});
									
		} catch (JSONException e) {
			// A bad properties file only prints the stack trace here, so no purchase starts and no
			// event is posted.
			e.printStackTrace();			
		}
	}
		
	/**
	 * Asks billing for earlier purchases; a restored remove-ads product removes ads the same way a
	 * new purchase does and posts "kadsRestored".
	 */
	public void restorePurchases() {
		
		BillingManager.instance().restorePreviouslyProducts(new BillingManager.BillingManagerListener() {
			
			@Override
			public void onRestore(final List<PurchaseData> restoredProducts) {
				
				String smartProperties = "smart_ads_phone_properties";
		    	if (ScreenMetrics.isTablet(AdManager.this.currentActivity)) {
		    		smartProperties = "smart_ads_tablet_properties";
		    	}

				int id = currentActivity.getResources().getIdentifier(smartProperties, "raw", AdManager.this.currentActivity.getPackageName());
				
				String jsonString = AdManager.readRawTextFile(currentActivity, id);        
				
				try {
					JSONObject appProperties = new JSONObject(jsonString);
										
				    String prodId = (String) appProperties.get("removeAdsProductId");
				    
				    // Each restored purchase is compared with the remove-ads product id read from
				    // the properties file.
				    for(PurchaseData restoredProductData : restoredProducts) {
				    	if(restoredProductData.getProductId().equals(prodId)) {
							SmartAdsInformationHelper.instance().log(String.format("(%s) purchase restored", this.getClass().getName()));
							BillingManager.instance().updateRemoveAdsPurchased();
							AdManagerEvents.post ("kadsRestored");	
							AdManager.this.adsRemoved = true;
							
							// The inventory is destroyed on the UI thread and then set to null.
							currentActivity.runOnUiThread(new Runnable() {
							     public void run() {
									AdManager.this.ads.destroy();
									AdManager.this.ads = null;
							     }
							});
				    	}			    	
				    }
				    										
				} catch (JSONException e) {
					e.printStackTrace();
					throw new RuntimeException("App properties cannot be null.");
				}	
			}
			
			@Override
			public void onFetchedProducts(ProductInfo[] products) {
				// no op
			}

			@Override
			public void onComplete(PurchaseData purchaseData) {
				// no op
			}

			@Override
			public void onCancel() {
				// no op
			}

			@Override
			public void onError(String error) {
				// Only errors are reported; a restore that finds no remove-ads product posts no
				// event.
				AdManagerEvents.post ("kadsNotRestored");
			}
		
		});
		
	}

	
	/**
	 * Reports whether ads are off, because of a purchase or restore or because the player is VIP.
	 */
	public boolean removeAdsPurchased() {
		return this.adsRemoved || this.playerVip;
	}
	
	/**
	 * Passes activity results to BillingManager, which needs them to finish the purchase flow
	 * started by purchaseRemoveAds.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		BillingManager.instance().onActivityResult(requestCode, resultCode, data);
	}
}
