/*
 * Coordinates every ad slot of the game through one shared instance. createInstance builds it
 * along with the companion managers, and start reads the ad-removal state, registers the
 * medium-rect listeners, loads the phone or tablet JSON properties and starts remote
 * configuration. The configuration callback builds an AdModel on a background thread, and
 * setupAdsDelayed fills the AdInventory with banners, fullscreen ads and a medium rect before
 * posting "kadsReady". Game code then switches banner modes, shows match and in-game ads, and
 * drives medium-rect preloading, while the fat-finger timer path replaces touch counting with a
 * timed, probability-gated show. VIP status, purchases and restores tear the inventory down, and
 * fields are written from the calling thread, Timer threads and AsyncTask threads.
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
import com.lormeren.smartads.SmartAd.ExhibitionType;
import com.lormeren.smartads.adremote.AdModel;
import com.lormeren.smartads.adremote.AdModelFactory;
import com.lormeren.smartads.adremote.AdRemoteManager;
import com.lormeren.smartads.adremote.Attribute;
import com.lormeren.smartads.adremote.StartEndInterstitialDefinitions;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.data.Types.BannerSizeType;
import com.lormeren.smartads.adremote.data.Types.BannerType;
import com.lormeren.smartads.adremote.data.Types.TagCriteriaType;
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
    /**
     * Request template with braced placeholders for the application name, country and app version,
     * which are substituted before a request is made.
     */
    private final static String PRODUCTION_TAG_URL = "http://www.configuration.example/site/mobile/configuration/v2?applicationName={APP_NAME}&country={COUNTRY}&version={APP_VERSION}";

    /**
     * Smart Ads Phone or Tablet enum device alias
     */
    public enum DeviceAlias {
        PHONE,
        TABLET
    }

    /**
     * Change the current active banner type
     */
    public enum BannerMode {
        SINGLE_PLAYER,
        MULTI_PLAYER,
        MENU
    }

    /**
     * Stays null until createInstance runs, so instance() returns null before then.
     */
    private static AdManager instance;
    /**
     * Set only when the single-player in-game banner is created, from the "bannerInGameSPPosition"
     * property, and null otherwise.
     */
    private SmartBannerPosition bannerPosition = null;
    private String gameName;
    private boolean forceLogEnabled;
    /**
     * Null until requestTagsResponse runs on a background thread after the remote configuration
     * callback. Ads are created only after it is set, so code that first finds an ad in the
     * inventory can dereference it.
     */
    private AdModel adModel;
    /**
     * Replaced by an empty inventory on VIP registration and set to null after a removal purchase
     * or restore, which is why every accessor checks it for null.
     */
    private AdInventory ads;
    /**
     * True after a removal purchase or restore, or on VIP registration; start and the in-game
     * enable path read it before creating anything.
     */
    private boolean adsRemoved;
    /**
     * Game-controlled switch. When it is false at setup, the in-game fullscreen is not built until
     * setInGameInterstitialEnabled(true).
     */
    private boolean inGameInterstitialEnabled;
    private boolean interstitialOnScreen;
    private Activity currentActivity;
    private BannerMode currentBannerMode;
    /**
     * One-shot fat-finger countdown. It is cancelled and nulled before each replacement, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer;
    private Timer timerMR;
    /**
     * Set by a timeout whose roll chose to wait for the next touch, and consumed by
     * registerEventAndTryToShow.
     */
    private boolean fatFingerShowOnNextIteration;
    /**
     * Set by a "konReceiveAd" event for the medium rect, and cleared each time the medium rect is
     * shown.
     */
    private boolean mediumRectAvailable;
    /**
     * Guards preloadMediumRect against starting a second load while one is in flight.
     */
    private boolean mediumRectLoading;
    /**
     * Retry countdown of 10 seconds after a failed medium-rect load.
     */
    private Timer timerRetryMR;
    /**
     * Keeps the two event listeners from being registered again when start runs a second time
     * after VIP toggling.
     */
    private boolean mediumRectListenersRegistered;
    private boolean playerVip;
    /**
     * True once start passes the removal checks, even before configuration arrives; reset by VIP
     * registration so start can run again.
     */
    private boolean initialized;
    /**
     * Chosen once in the constructor from the physical screen diagonal.
     */
    private AdSize bannerSize;

    /**
     * Create a static AdManager instance
     *
     * @param activity The main activity
     */
    public static void createInstance(Activity activity) {
        // Only the first call creates the instance, and later calls are ignored whatever activity
        // they pass; use setActivity to switch activities.
        if (instance == null) {
            instance = new AdManager(activity);
        }
    }

    /**
     * AdManager static instance getter
     *
     * @return The initialized AdManager
     */
    public static AdManager instance() {
        return instance;
    }

    /**
     * Reads the whole raw resource line by line and appends '\n' after every line, so the lines
     * "a" and "b" give "a\nb\n" even when the file lacks a final newline. It returns null when
     * reading fails.
     */
    public static String readRawTextFile(Context ctx, int resId) {
        // openRawResource throws Resources.NotFoundException for an unknown id, which start rules
        // out by checking the identifier for 0 first.
        InputStream inputStream = ctx.getResources().openRawResource(resId);

        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();

        try {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                buffreader.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
        return text.toString();
    }

    /**
     * Creat an AdManager instance
     *
     * @param activity The main activity
     */
    private AdManager(Activity activity) {
        // Assigned first because findBetterBannerSize reads the window through this activity.
        // Without it the diagonal comes out as 0 and the smallest banner is always picked.
        this.currentActivity = activity;

        SmartAdsManager.createInstance(activity);
        CustomEvents.createInstance(activity);
        GoogleAnalytics.createInstance(activity);
        BillingManager.createInstance(activity);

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
        this.bannerSize = findBetterBannerSize();
    }

    Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public SmartBannerPosition getBannerPosition() {
        return this.bannerPosition;
    }

    public AdSize getBannerSize() {
        return this.bannerSize;
    }

    /**
     * Only the single-player in-game banner is updated.
     */
    public void updateBannerView() {
        if (this.ads != null && this.ads.getBannerInGameSinglePlayer() != null)
            this.ads.getBannerInGameSinglePlayer().updateBannerView();
    }

    /**
     * Later ads are created with the new activity. Of the ads that already exist, only the
     * single-player banner and the five fullscreen slots are re-pointed, while the multiplayer and
     * menu banners and the medium rect are left as they are.
     */
    public void setActivity(Activity activity) {
        this.currentActivity = activity;
        this.setBannerActivity(currentActivity);
        this.setInterstitialActivity(currentActivity);
    }

    public void setBannerActivity(Activity activity) {
        if (this.ads != null && this.ads.getBannerInGameSinglePlayer() != null) {
            this.ads.getBannerInGameSinglePlayer().setBannerActivity(activity);
        }
    }

    public void setInterstitialActivity(Activity activity) {
        if (this.ads != null && this.ads.getInterstitialInGame() != null) {
            this.ads.getInterstitialInGame().setActivity(activity);
        }

        if (this.ads != null && this.ads.getMatchStartSinglePlayer() != null) {
            this.ads.getMatchStartSinglePlayer().setActivity(activity);
        }

        if (this.ads != null && this.ads.getMatchEndSinglePlayer() != null) {
            this.ads.getMatchEndSinglePlayer().setActivity(activity);
        }

        if (this.ads != null && this.ads.getMatchStartMultiplayer() != null) {
            this.ads.getMatchStartMultiplayer().setActivity(activity);
        }

        if (this.ads != null && this.ads.getMatchEndMultiplayer() != null) {
            this.ads.getMatchEndMultiplayer().setActivity(activity);
        }
    }

    public boolean isInGameInterstitialEnabled() {
        return inGameInterstitialEnabled;
    }

    /**
     * Before the model loads, only the flag is stored, and setupAdsDelayed reads it later. After
     * loading, disabling destroys and removes the in-game fullscreen. Enabling rebuilds it only
     * when ads are not removed, none exists yet, and the configuration is active with at least one
     * tag.
     */
    public void setInGameInterstitialEnabled(boolean enabled) {
        this.inGameInterstitialEnabled = enabled;

        if (this.adModel == null)
            return;

        if (this.ads != null && this.ads.getInterstitialInGame() != null &&
                !this.inGameInterstitialEnabled) {

            // The countdown is cancelled before the ad is destroyed, so no pending timeout is left
            // aimed at it.
            if (this.adModel.isFatFingerEnabled() && this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

            this.ads.getInterstitialInGame().destroy();
            // Clearing the slot lets a later enable pass the already-created check in
            // initInGameInterstitial.
            this.ads.setInterstitialInGame(null);

            if (this.adModel.isFatFingerEnabled() && this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }

            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) In-game interstitial/fullscreen disabled", this.getClass().getName()));
        } else if (!this.adsRemoved && this.ads != null && this.ads.getInterstitialInGame() == null
                && this.inGameInterstitialEnabled && this.adModel.getInGameInterstitial().isActive() &&
                this.adModel.getInGameInterstitial().getTags().size() > 0) {

            this.initInGameInterstitial();
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) In-game interstitial/fullscreen enabled", this.getClass().getName()));
        }
    }

    public boolean isInterstitialOnScreen() {
        return interstitialOnScreen;
    }

    /**
     * Returns at once while initialized. On the removed or VIP path it posts "kadsReady" so
     * waiting listeners still hear back, and it leaves initialized false so that
     * registerPlayerVipStatus(false) can start it again later.
     */
    public void start() {
        if (initialized) {
            return;
        }

        if (forceLogEnabled || Logger.isApplicationInDebugMode(this.currentActivity)) {
            SmartAdsInformationHelper.instance().setLogEnabled(true);
        }

        // load ad removal purchase state
        this.adsRemoved = BillingManager.instance().removeAdsPurchased();

        // Load Ad Configuration

        if ((this.adsRemoved) || (this.playerVip)) {
            AdManagerEvents.post("kadsReady");
            SmartAdsInformationHelper.instance().log(String.format("(%s) AdManager - Ads removed ****", this.getClass().getName()));
        } else {
            // Set before the asynchronous configuration load, so a second start call during
            // loading returns immediately.
            initialized = true;

            // Both handlers receive events for every ad kind and filter for the medium rect
            // themselves.
            if (!this.mediumRectListenersRegistered) {
                this.mediumRectListenersRegistered = true;
                AdManagerEvents.registerListener(new AdManagerEvents.AdManagerEventsListener() {
                    @Override
                    public void onPostedEvent(String eventName, HashMap<String, Object> userInfo) {
                        mediumRectHandler(userInfo);
                    }
                }, "konReceiveAd");
                AdManagerEvents.registerListener(new AdManagerEvents.AdManagerEventsListener() {
                    @Override
                    public void onPostedEvent(String eventName, HashMap<String, Object> userInfo) {
                        mediumRectFailedHandler(userInfo);
                    }
                }, "konFailedToReceiveAd");
            }

            SmartAdsInformationHelper.instance().log(String.format("(%s) Start - AdManager", this.getClass().getName()));
            SmartAdsInformationHelper.instance().log(String.format("(%s) SmartAds - version:  %s", this.getClass().getName(),
                    SmartAdsInformationHelper.getLibVersion()));
            SmartAdsInformationHelper.instance().log(String.format("(%s) App version: %s", this.getClass().getName(),
                    SmartAdsInformationHelper.getLibVersion()));

            String smartProperties = "smart_ads_phone_properties";

            // Tablet devices read the tablet JSON resource and all others read the phone one.
            // setupAdsDelayed, purchaseRemoveAds and restorePurchases repeat the same choice.
            if (ScreenMetrics.isTablet(this.currentActivity))
                smartProperties = "smart_ads_tablet_properties";

            // get the raw JSON file with the default configurations
            int identifier = this.currentActivity.getResources().getIdentifier(
                    smartProperties, "raw", this.currentActivity.getPackageName());

            // An identifier of 0 means that no raw resource has that name, and the missing file is
            // treated as fatal at startup.
            if (identifier == 0)
                throw new RuntimeException(
                        "Yout MUST provide ad smart ads properties (json) file. \n " +
                                "Json file names, smart_ads_phone_properties | smart_ads_tablet_properties.");

            String jsonString = readRawTextFile(this.currentActivity, identifier);
            JSONObject appProperties;
            try {
                appProperties = new JSONObject(jsonString);
                // A missing "mobileApp" key throws JSONException, which is rethrown as a
                // RuntimeException below.
                String applicationString = appProperties.getString("mobileApp");
                AdRemoteManager.instance().init(this.currentActivity, applicationString,
                        new AdRemoteManager.AdRemoteManagerListener() {
                            @Override
                            public void onReceiveCallback(boolean result) {
                                SmartAdsInformationHelper.instance().log(String.format("(%s) Loaded configuration from intranet: %s",
                                        getClass().getName(), result));
                                // The result is only logged, and requestTagsResponse decides by
                                // whether configuration data exists. The work goes to a background
                                // thread through AsyncTask.execute.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestTagsResponse();
                                    }
                                });
                            }
                        });
            } catch (JSONException ex) {
                ex.printStackTrace();
                throw new RuntimeException("App default properties cannot be null!");
            }
        }
    }

    /**
     * Remote configuration data takes priority, and otherwise the factory builds defaults from the
     * activity. If no model results, nothing is set up and "kadsReady" is never posted. Setup is
     * also skipped when ads were removed while loading, for example by VIP registration.
     */
    private void requestTagsResponse() {
        BannerConfigurationData bannerConfiguration = AdRemoteManager.instance().getConfigurationData();
        if (bannerConfiguration == null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Loading default configuration", this.getClass().getName()));
            adModel = AdModelFactory.createFromDefault(this.currentActivity);
        } else {
            adModel = AdModelFactory.createFromJson(bannerConfiguration);
        }

        if (adModel != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) AdModel Loaded", this.getClass().getName()));
            adModel.print();   // debug purposes

            if (!this.adsRemoved) {
                this.setupAds();
            }
        }
    }

    // Sets the log state and creates the ads on a background thread
    private void setupAds() {
        if (this.forceLogEnabled || Logger.isApplicationInDebugMode(this.currentActivity)
                || this.adModel.isIntranetEnvironmentIsQA()) {
            SmartAdsInformationHelper.instance().setLogEnabled(true);
        } else {
            SmartAdsInformationHelper.instance().setLogEnabled(false);
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                setupAdsDelayed();
            }
        });
    }

    /**
     * The diagonal comes from Pythagoras on width/xdpi and height/ydpi, rounded to one decimal.
     * For example, 1080x1920 at 440 dpi gives 2.4545 and 4.3636 inches, sqrt(6.025 + 19.041) =
     * 5.0066, and round(50.066) / 10 = 5.0.
     */
    private double screenSizeInInches() {
        if (this.currentActivity != null) {
            DisplayMetrics dm = new DisplayMetrics();
            this.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // widthPixels is an int and xdpi a float, so the division is done in floating point.
            double x = Math.pow(dm.widthPixels/dm.xdpi,2);
            double y = Math.pow(dm.heightPixels/dm.ydpi,2);
            double screenInches = Math.sqrt(x+y);
            Log.d("screenSizeInInches", "size: " + screenInches);

            // Multiplying by 10, rounding and dividing by 10d keeps one decimal, for example 7.96
            // to 8.0, which then qualifies for the largest size.
            return Math.round(screenInches * 10) / 10d;
        } else {
            return 0;
        }
    }

    /**
     * A diagonal of 8 inches or more picks LEADERBOARD, 7 up to 8 picks FULL_BANNER, and anything
     * smaller picks BANNER. For example, 5.0 gives BANNER and 7.9 gives FULL_BANNER, and a missing
     * activity gives 0 and therefore BANNER.
     */
    private AdSize findBetterBannerSize() {
        double screenInches = screenSizeInInches();

        if (screenInches >= 8) {
            return AdSize.LEADERBOARD;
        } else if (screenInches >= 7) {
            return AdSize.FULL_BANNER;
        } else {
            return AdSize.BANNER;
        }
    }

    /**
     * Rereads the device properties for the position keys. Each slot is created only when its
     * definition is active and has at least one tag, and "kadsReady" is posted afterwards even if
     * no slot was created. A missing position key is rethrown as a RuntimeException, and
     * SmartBannerPosition.valueOf throws IllegalArgumentException for an unknown name.
     */
    private void setupAdsDelayed() {
        String smartProperties = "smart_ads_phone_properties";

        if (ScreenMetrics.isTablet(this.currentActivity)) {
            smartProperties = "smart_ads_tablet_properties";
        }

        // get the raw JSON file with the default configurations
        int identifier = this.currentActivity.getResources().getIdentifier(smartProperties, "raw",
                this.currentActivity.getPackageName());

        String jsonString = readRawTextFile(this.currentActivity, identifier);

        JSONObject appProperties;

        try {
            appProperties = new JSONObject(jsonString);

            SmartAdsInformationHelper.instance().log(String.format("(%s) Using bannerSize: %s", this.getClass().getName(), this.bannerSize.toString()));

            // BANNER IN-GAME SP
            // Parse JSON Object for in-game single player banner
            if (this.adModel.getBannerInGameSp().isActive() && (this.adModel.getBannerInGameSp().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER INGAME SP", this.getClass().getName()));

                this.ads.setBannerInGameSinglePlayer(
                        new BannerAd(SmartAdsManager.instance().createBanner(this.currentActivity,
                                this.adModel.getBannerInGameSp().getBannerType(),
                                this.adModel.getBannerInGameSp().getTags(),
                                this.bannerSize,
                                this.adModel.getBannerInGameSp().getRefreshInterval(), "BANNER_INGAME_SP")));

                // The position is kept in a field as well, so that getBannerPosition can report
                // it.
                this.bannerPosition = SmartBannerPosition.valueOf((String) appProperties.get("bannerInGameSPPosition"));
                this.ads.getBannerInGameSinglePlayer().setPosition(this.bannerPosition);
                this.ads.getBannerInGameSinglePlayer().setOffset(0, 0);
            }

            // Parse JSON Object for in-game multi player banner
            if (this.adModel.getBannerInGameMp().isActive() && (this.adModel.getBannerInGameMp().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER INGAME MP", this.getClass().getName()));

                this.ads.setBannerInGameMultiplayer(
                        new BannerAd(SmartAdsManager.instance().createBanner(this.currentActivity,
                                this.adModel.getBannerInGameMp().getBannerType(),
                                this.adModel.getBannerInGameMp().getTags(),
                                this.bannerSize,
                                this.adModel.getBannerInGameMp().getRefreshInterval(), "BANNER_INGAME_MP")));

                // Starts disabled, and only setCurrentBannerMode(MULTI_PLAYER) turns it on.
                this.ads.getBannerInGameMultiplayer().setEnabled(false);

                SmartBannerPosition pos = SmartBannerPosition.valueOf((String) appProperties.get("bannerInGameMPPosition"));
                this.ads.getBannerInGameMultiplayer().setPosition(pos);
                this.ads.getBannerInGameMultiplayer().setOffset(0, 0);
            }

            // Parse JSON Object for menu banner
            if (this.adModel.getBannerMenu().isActive() && (this.adModel.getBannerMenu().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup BANNER MENU", this.getClass().getName()));

                this.ads.setBannerMenu(
                        new BannerAd(SmartAdsManager.instance().createBanner(this.currentActivity,
                                this.adModel.getBannerMenu().getBannerType(),
                                this.adModel.getBannerMenu().getTags(),
                                this.bannerSize,
                                this.adModel.getBannerMenu().getRefreshInterval(), "BANNER_MENU")));

                SmartBannerPosition pos = SmartBannerPosition.valueOf((String) appProperties.get("bannerMenuPosition"));
                this.ads.getBannerMenu().setPosition(pos);
                this.ads.getBannerMenu().setOffset(0, 0);

                // With a menu banner present, the single-player banner is turned off and the mode
                // becomes MENU. If no single-player banner exists, the mode stays SINGLE_PLAYER
                // even though the menu banner was created.
                if (this.ads.getBannerInGameSinglePlayer() != null) {
                    this.ads.getBannerInGameSinglePlayer().setEnabled(false);
                    this.currentBannerMode = BannerMode.MENU;
                }
            }

            // Parse JSON Object for in-game single player interstitial/fullscreen
            if (this.adModel.getInGameInterstitial().isActive() && (this.adModel.getInGameInterstitial().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup FULL INGAME SP", this.getClass().getName()));

                // create only if enabled, if not, it will be created
                // with the call setInGameInterstitialEnabled(bool enabled)
                if (this.inGameInterstitialEnabled) {
                    this.initInGameInterstitial();
                } else {
                    SmartAdsInformationHelper.instance().log(String.format("(%s) FULL INGAME SP - not created - disabled by game code", this.getClass().getName()));
                }
            }

            // Parse JSON Object for match start single player interstitial/fullscreen
            if (this.adModel.getMatchStartSinglePlayer().isActive() && (this.adModel.getMatchStartSinglePlayer().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH START SP", this.getClass().getName()));

                // Each match slot goes through the shared helper with its own banner type and a
                // state tag naming the slot.
                this.ads.setMatchStartSinglePlayer(this.startMatchStartOrEndInterstitial(this.adModel.getMatchStartSinglePlayer(),
                        this.adModel.getMatchStartSinglePlayer().getBannerType(), "SINGLE_PLAYER_FULL_MATCHSTART"));
            }

            // Parse JSON Object for match end single player interstitial/fullscreen
            if (this.adModel.getMatchEndSinglePlayer().isActive() && (this.adModel.getMatchEndSinglePlayer().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH END SP", this.getClass().getName()));

                this.ads.setMatchEndSinglePlayer(this.startMatchStartOrEndInterstitial(this.adModel.getMatchEndSinglePlayer(),
                        this.adModel.getMatchEndSinglePlayer().getBannerType(), "SINGLE_PLAYER_FULL_MATCHEND"));
            }

            // Parse JSON Object for match start multiplayer interstitial/fullscreen
            if (this.adModel.getMatchStartMultiplayer().isActive() && (this.adModel.getMatchStartMultiplayer().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH START MP", this.getClass().getName()));

                this.ads.setMatchStartMultiplayer(this.startMatchStartOrEndInterstitial(this.adModel.getMatchStartMultiplayer(),
                        this.adModel.getMatchStartMultiplayer().getBannerType(), "MULTI_PLAYER_FULL_MATCHSTART"));
            }

            // Parse JSON Object for match end multiplayer interstitial/fullscreen
            if (this.adModel.getMatchEndMultiplayer().isActive() && (this.adModel.getMatchEndMultiplayer().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MATCH END MP", this.getClass().getName()));

                this.ads.setMatchEndMultiplayer(this.startMatchStartOrEndInterstitial(this.adModel.getMatchEndMultiplayer(),
                        this.adModel.getMatchEndMultiplayer().getBannerType(), "MULTI_PLAYER_FULL_MATCHEND"));
            }

            // Parse JSON Object for medium rect
            if (this.adModel.getMediumRectangle().isActive() && (this.adModel.getMediumRectangle().getTags().size() > 0)) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) *** Setup MEDIUM RECT", this.getClass().getName()));

                // The returned index identifies the ad inside SmartAdsManager. Nothing loads here,
                // because loading starts from preloadMediumRect, refreshMediumRect or the failure
                // retry.
                int index = SmartAdsManager.instance().createMediumRect(this.currentActivity,
                        this.adModel.getMediumRectangle().getBannerType(),
                        this.adModel.getMediumRectangle().getTags(), "MEDIUM_RECT");

                this.ads.setMediumRectangle(new MediumRect(index));

                SmartBannerPosition pos = SmartBannerPosition.valueOf((String) appProperties.get("mediumRectPosition"));
                this.ads.getMediumRectangle().setPosition(pos);
                this.ads.getMediumRectangle().setOffset(0, 0);
            }

            // Posted from the background thread that ran this setup.
            AdManagerEvents.post("kadsReady");
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw new RuntimeException("App properties cannot be null.");
        }
    }

    /**
     * The size string picks between an interstitial and a fullscreen ad, and
     * BannerSizeType.valueOf throws IllegalArgumentException on an unknown size. Both paths use
     * EVENT_COUNT with a threshold of 99999999 plus the configured display probability, and the
     * showMatch methods show these slots explicitly. Only the interstitial path passes the cascade
     * retry intervals, and only the fullscreen path passes a stretched flag.
     */
    private FullscreenAd startMatchStartOrEndInterstitial(StartEndInterstitialDefinitions startOrEndInterstitialDefinitions,
                                                          BannerType type, String stateInfo) {
        // only the event count exhibition type is used here
        if (BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL ==
                BannerSizeType.valueOf(startOrEndInterstitialDefinitions.getSize())) {
            int index = SmartAdsManager.instance().createInterstitial(this.currentActivity,
                    type,
                    startOrEndInterstitialDefinitions.getTags(),
                    ExhibitionType.EVENT_COUNT, 99999999L,
                    startOrEndInterstitialDefinitions.getDisplayProbability(),
                    this.adModel.getCascadeRetryInWifiIntervalInSec(),
                    this.adModel.getCascadeRetryInCellularIntervalInSec(), stateInfo);

            return new FullscreenAd(index, BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL);
        } else {
            // True only for the stretched 300x250 size; every other non-interstitial size gives
            // false.
            boolean stretched = BannerSizeType.BANNER_SIZE_TYPE_SIZE_300_x_250_STRETCHED ==
                    BannerSizeType.valueOf(startOrEndInterstitialDefinitions.getSize());

            int index = SmartAdsManager.instance().createFullscreenAd(this.currentActivity,
                    type,
                    startOrEndInterstitialDefinitions.getTags(),
                    ExhibitionType.EVENT_COUNT, 99999999L,
                    startOrEndInterstitialDefinitions.getDisplayProbability(),
                    stretched, stateInfo);

            return new FullscreenAd(index, BannerSizeType.valueOf(startOrEndInterstitialDefinitions.getSize()));
        }
    }

    /**
     * Returns early when the slot already exists, so setup and re-enabling cannot create a
     * duplicate. A time criterion with fat finger gives EVENT_COUNT with 999999999 at 100% plus
     * its own countdown. A time criterion without it gives TIME_INTERVAL in milliseconds, for
     * example 60 becomes 60000. Any other criterion gives EVENT_COUNT with the raw value, for
     * example 5, at the configured probability.
     */
    private void initInGameInterstitial() {
        if (this.ads != null && this.ads.getInterstitialInGame() != null) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) initInGameInterstitial: already created", this.getClass().getName()));
            return;
        }

        ExhibitionType type;
        long value;
        int displayProbability;

        if (TagCriteriaType.TAG_CRITERIA_TYPE_TIME_IN_SECONDS ==
                TagCriteriaType.valueOf(this.adModel.getInGameInterstitial().getType())) {
            if (this.adModel.isFatFingerEnabled()) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) Fat finger enabled (%s)",
                        this.getClass().getName(), SmartAdsInformationHelper.instance().today()));

                // The huge count keeps touch counting from being the trigger, because the
                // fat-finger timer and registerEventAndTryToShow call show() directly.
                type = ExhibitionType.EVENT_COUNT;
                value = 999999999L;
                displayProbability = 100;
                this.fatFingerShowOnNextIteration = false;

                // The first countdown starts when the slot is created. For example, a value of 45
                // schedules a timeout after 45000 ms, and the 1000L factor makes the
                // multiplication long.
                this.timer = new Timer();
                this.timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        handleFatFingerTimeOut();
                    }
                }, this.adModel.getInGameInterstitial().getValue() * 1000L);
            } else {
                type = ExhibitionType.TIME_INTERVAL;
                value = this.adModel.getInGameInterstitial().getValue() * 1000L;
                displayProbability = this.adModel.getInGameInterstitial().getDisplayProbability();
            }
        } else {
            type = ExhibitionType.EVENT_COUNT;
            value = this.adModel.getInGameInterstitial().getValue();
            displayProbability = this.adModel.getInGameInterstitial().getDisplayProbability();
        }

        // Uses the same interstitial or fullscreen choice as the match-slot helper.
        if (BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL ==
                BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize())) {
            int index = SmartAdsManager.instance().createInterstitial(this.currentActivity,
                    this.adModel.getInGameInterstitial().getBannerType(),
                    this.adModel.getInGameInterstitial().getTags(),
                    type, value,
                    displayProbability,
                    this.adModel.getCascadeRetryInWifiIntervalInSec(),
                    this.adModel.getCascadeRetryInCellularIntervalInSec(), "SINGLE_PLAYER_FULL_INGAME");

            this.ads.setInterstitialInGame(new FullscreenAd(index, BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL));
        } else {
            boolean stretched = BannerSizeType.BANNER_SIZE_TYPE_SIZE_300_x_250_STRETCHED ==
                    BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize());

            int index = SmartAdsManager.instance().createFullscreenAd(this.currentActivity,
                    this.adModel.getInGameInterstitial().getBannerType(),
                    this.adModel.getInGameInterstitial().getTags(),
                    type, value, displayProbability,
                    stretched, "SINGLE_PLAYER_FULL_INGAME");

            this.ads.setInterstitialInGame(new FullscreenAd(index,
                    BannerSizeType.valueOf(this.adModel.getInGameInterstitial().getSize())));
        }
    }

    /**
     * Runs on the Timer thread. rand falls in 1..100, because Math.random()*100 lies in [0,100),
     * truncates to 0..99, and 1 is added. A rand at or below the fat-finger probability defers the
     * show to the next touch with no timer restarted, and otherwise the ad shows now and the
     * countdown restarts. For example, with probability 30, rand 17 waits for a touch and rand 64
     * shows now.
     */
    private void handleFatFingerTimeOut() {
        if (this.timer != null) {
            // Cancelling inside its own task lets that Timer thread end once run returns.
            this.timer.cancel();
            this.timer = null;
        }

        double d = Math.random() * 100.0;
        int rand = (int)d;
        rand = rand + 1;

        SmartAdsInformationHelper.instance().log(String.format("(%s) Fat finger timeout (%s) - probability to show only on next touch: %d, random value: %d",
                this.getClass().getName(),SmartAdsInformationHelper.instance().today(),
                this.adModel.getFatFingerProbability(), rand));

        // A probability of 0 always shows immediately, and 100 always waits for a touch.
        if (rand <= this.adModel.getFatFingerProbability()) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) Will show ad on next touch", this.getClass().getName()));
            this.fatFingerShowOnNextIteration = true;
        } else {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) Will show ad now", this.getClass().getName()));

            // Called from the Timer thread. The in-game interstitial may have been removed while
            // this task was already running; then nothing is shown and no timer is restarted.
            AdInventory inventory = this.ads;
            FullscreenAd interstitial = inventory != null ? inventory.getInterstitialInGame() : null;
            if (interstitial == null)
                return;
            interstitial.show();

            SmartAdsInformationHelper.instance().log(String.format("(%s) Restarting fat finger timer (%s)",
                    this.getClass().getName(), SmartAdsInformationHelper.instance().today()));

            // A fresh Timer is required each cycle, because the previous one was cancelled above.
            this.timer = new Timer();
            this.timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    handleFatFingerTimeOut();
                }
            }, this.adModel.getInGameInterstitial().getValue() * 1000L);
        }
    }

    /**
     * Get the current active banner type
     *
     * @return The BannerMode
     */
    public BannerMode getCurrentBannerMode() {
        return this.currentBannerMode;
    }

    /**
     * Set the active banner type
     *
     * @param bannerMode The specified BannerMode
     */
    public void setCurrentBannerMode(BannerMode bannerMode) {
        if ((this.ads != null) && (this.ads.getBannerMenu() == null) &&
                (this.ads.getBannerInGameMultiplayer() == null)) {
            return;
        }

        if ((this.ads != null) && (this.ads.getBannerMenu() != null)) {
            this.ads.getBannerMenu().setEnabled(bannerMode == BannerMode.MENU);
        }

        if ((this.ads != null) && (this.ads.getBannerInGameSinglePlayer() != null)) {
            this.ads.getBannerInGameSinglePlayer().setEnabled(bannerMode == BannerMode.SINGLE_PLAYER);
        }

        if ((this.ads != null) && (this.ads.getBannerInGameMultiplayer() != null)) {
            this.ads.getBannerInGameMultiplayer().setEnabled(bannerMode == BannerMode.MULTI_PLAYER);
        }

        this.currentBannerMode = bannerMode;
    }

    /**
     * Show the in-game interstitial
     */
    public void showInGameInterstitial() {
        // A missing slot can mean an inactive or tagless configuration, removed ads, a disabled
        // in-game fullscreen, or setup that has not finished; each case only logs.
        if (this.ads != null && this.ads.getInterstitialInGame() != null) {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showInGameInterstitial", this.getClass().getName()));
            this.ads.getInterstitialInGame().show();
        } else {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showInGameInterstitial: not active or ads were removed", this.getClass().getName()));
        }
    }

    /**
     * Show the start match single player
     */
    public void showMatchStartSinglePlayer() {
        // These match slots are created with a 99999999 event threshold, and this call shows the
        // slot directly.
        if (this.ads != null && this.ads.getMatchStartSinglePlayer() != null) {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showMatchStartSinglePlayer", this.getClass().getName()));
            this.ads.getMatchStartSinglePlayer().show();
        } else {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showMatchStartSinglePlayer: not active or ads were removed", this.getClass().getName()));
        }
    }

    /**
     * Show the end match single player
     */
    public void showMatchEndSinglePlayer() {
        if (this.ads != null && this.ads.getMatchEndSinglePlayer() != null) {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showMatchEndSinglePlayer", this.getClass().getName()));
            this.ads.getMatchEndSinglePlayer().show();
        } else {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showMatchEndSinglePlayer: not active or ads were removed", this.getClass().getName()));
        }
    }

    /**
     * Show the start match multi player
     */
    public void showMatchStartMultiplayer() {
        if (this.ads != null && this.ads.getMatchStartMultiplayer() != null) {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showMatchStartMultiplayer", this.getClass().getName()));
            this.ads.getMatchStartMultiplayer().show();
        } else {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showMatchStartMultiplayer: not active or ads were removed", this.getClass().getName()));
        }
    }

    /**
     * Show the end match multi player
     */
    public void showMatchEndMultiplayer() {
        if (this.ads != null && this.ads.getMatchEndMultiplayer() != null) {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showMatchEndMultiplayer", this.getClass().getName()));
            this.ads.getMatchEndMultiplayer().show();
        } else {
            SmartAdsInformationHelper.instance().log(
                    String.format("(%s) showMatchEndMultiplayer: not active or ads were removed", this.getClass().getName()));
        }
    }

    /**
     * Register event on click screen in game
     */
    public void registerEventAndTryToShow() {
        // With fat finger, a touch matters only after a timeout has flagged the next touch; it
        // then shows the ad and restarts the countdown. Without fat finger, counting is left to
        // FullscreenAd.
        if (this.ads == null || this.ads.getInterstitialInGame() == null)
            return;

        if (this.adModel.isFatFingerEnabled()) {
            if (this.fatFingerShowOnNextIteration) {
                this.fatFingerShowOnNextIteration = false;
                this.ads.getInterstitialInGame().show();

                this.timer = new Timer();
                this.timer.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                        handleFatFingerTimeOut();
                    }
                }, this.adModel.getInGameInterstitial().getValue() * 1000L);
            }
        } else {
            this.ads.getInterstitialInGame().registerEventAndTryToShow();
        }
    }

    /**
     * Show the medium rect ad
     *
     * @param timerInSeconds The milliseconds to wait before show
     * @return True if will show the medium rect and false otherwise
     */
    public boolean showMediumRect(long timerInSeconds) {
        if (this.ads == null || this.ads.getMediumRectangle() == null)
            return false;

        if (!this.mediumRectAvailable) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) showMediumRect - ad not loaded, will not show", this.getClass().getName()));
            return false;
        }

        if (timerInSeconds > 0) {
            // Cancelling the pending delay means that only the most recent request shows the ad.
            if (this.timerMR != null) {
                this.timerMR.cancel();
            }
            this.timerMR = new Timer();
            this.timerMR.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    showMediumRectDelayed();
                }
            }, timerInSeconds);
        } else {
            this.ads.getMediumRectangle().setEnabled(true);
            this.mediumRectAvailable = false;
        }

        SmartAdsInformationHelper.instance().log(String.format
                ("(%s) showMediumRect - will show in %d seconds",
                        this.getClass().getName(), timerInSeconds / 1000));

        return true;
    }

    // Handle medium rect timer do show it
    private void showMediumRectDelayed() {
        if (this.ads == null || this.ads.getMediumRectangle() == null)
            return;

        if (this.timerMR != null) {
            this.timerMR.cancel();
            this.timerMR = null;
        }

        this.ads.getMediumRectangle().setEnabled(true);
        this.mediumRectAvailable = false;
    }

    /**
     * Starts to load medium rect ad
     *
     * @param forceLoad The force load value
     */
    public void preloadMediumRect(boolean forceLoad) {
        if (this.ads == null || this.ads.getMediumRectangle() == null)
            return;

        double d = Math.random() * 100.0;
        int rand = (int)d;
        rand = rand + 1;

        if (this.mediumRectAvailable) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) preloadMediumRect: ad already loaded", this.getClass().getName()));
            return;
        }

        if (this.mediumRectLoading) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) preloadMediumRect: already loading", this.getClass().getName()));
            return;
        }

        SmartAdsInformationHelper.instance().log(String.format
                ("(%s) preloadMediumRect - probability: %d, result: %d, force load: %s",
                        this.getClass().getName(), this.adModel.getMediumRectangle().getDisplayProbability(),
                        rand, forceLoad));

        if (rand <= this.adModel.getMediumRectangle().getDisplayProbability() || forceLoad) {
            this.mediumRectLoading = true;
            this.ads.getMediumRectangle().refresh();
        }
    }

    /**
     * Hide the medium rect if the container is enabled
     */
    public void hideMediumRect() {
        // Availability is left untouched, because it was already cleared when the ad was shown.
        if (this.ads == null || this.ads.getMediumRectangle() == null)
            return;

        this.ads.getMediumRectangle().setEnabled(false);
    }

    /**
     * Force load a medium rect in container
     */
    public void refreshMediumRect() {
        if (this.ads == null || this.ads.getMediumRectangle() == null)
            return;

        this.ads.getMediumRectangle().refresh();
    }

    /**
     * Check the medium rect container loading state
     *
     * @return True if loaded and false otherwise
     */
    public boolean isMediumRectAvailable() {
        return this.mediumRectAvailable;
    }

    /**
     * The getClass comparison matches MediumRectAd exactly, so events for other ad kinds and for
     * subclasses are ignored.
     */
    private void mediumRectHandler(HashMap<String, Object> userInfo) {
        SmartAd ad = (SmartAd)userInfo.get("ad");
        if (ad.getClass() == MediumRectAd.class) {
            this.mediumRectAvailable = true;
            this.mediumRectLoading = false;
        }
    }

    /**
     * Each failure event schedules its own retry 10 seconds later, which marks the medium rect as
     * loading again and refreshes it.
     */
    private void mediumRectFailedHandler(HashMap<String, Object> userInfo) {
        SmartAd ad = (SmartAd)userInfo.get("ad");
        if (ad.getClass() == MediumRectAd.class) {
            this.mediumRectLoading = false;

            this.timerRetryMR = new Timer();
            this.timerRetryMR.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    tryToLoad();
                }
            }, 10000);
        }
    }

    /**
     * Runs on the retry Timer thread and stops that timer before reloading.
     */
    private void tryToLoad() {
        if (this.timerRetryMR != null) {
            this.timerRetryMR.cancel();
            this.timerRetryMR = null;
        }

        if (this.ads == null || this.ads.getMediumRectangle() == null)
            return;

        this.mediumRectLoading = true;
        this.ads.getMediumRectangle().refresh();
    }

    /**
     * Force load an ad to active banner
     */
    public void refreshBanner() {
        if ( (this.currentBannerMode == BannerMode.MENU) && (this.ads != null) && (this.ads.getBannerMenu() != null) ) {
            this.ads.getBannerMenu().refresh();
        } else if ( (this.currentBannerMode == BannerMode.SINGLE_PLAYER) && (this.ads != null) && (this.ads.getBannerInGameSinglePlayer() != null) ) {
            this.ads.getBannerInGameSinglePlayer().refresh();
        } else if ( (this.currentBannerMode == BannerMode.MULTI_PLAYER) && (this.ads != null) && (this.ads.getBannerInGameMultiplayer() != null) ) {
            this.ads.getBannerInGameMultiplayer().refresh();
        }
    }

    /**
     * Get the attribute value from the ad model object
     *
     * @param attributeName The attribute name to lookup
     * @return The value for specified attribute name
     */
    public String getAttribute(String attributeName) {
        if (this.adModel == null)
            return null;

        String result = null;

        for (Attribute param : this.adModel.getParameters()) {
            if (param.getAttribute().equals(attributeName)) {
                result = param.getValue();
            }
        }

        return result;
    }

    /**
     * AdModel value getter
     *
     * @return The AdModel object
     */
    public AdModel getAdModel() {
        return this.adModel;
    }

    /**
     * AdIventory object getter
     *
     * @return The AdInventory objecct
     */
    public AdInventory getAds() {
        return this.ads;
    }

    /**
     * A VIP flag of true marks ads as removed and, if started, cancels the fat-finger countdown,
     * destroys the inventory, replaces it with an empty one and clears initialized. A
     * configuration load still in flight then skips setup because adsRemoved is true. Turning VIP
     * off re-reads the purchase state and calls start when not initialized, which either posts
     * "kadsReady" as removed or sets ads up again. A false flag when not VIP does nothing.
     */
    public void registerPlayerVipStatus(boolean playerVipStatus) {
        if (playerVipStatus) {
            this.adsRemoved = true;
            this.playerVip = true;

            if (this.initialized) {
                if (this.timer != null) {
                    this.timer.cancel();
                    this.timer = null;
                }
                if (this.ads != null) {
                    this.ads.destroy();
                    this.ads = new AdInventory();
                }
                this.initialized = false;
            }
        } else {
            if (this.playerVip) {
                this.playerVip = false;

                // load ad removal purchase state
                this.adsRemoved = BillingManager.instance().removeAdsPurchased();

                if (!this.initialized) {
                    this.start();
                }
            }
        }
    }

    /**
     * Starts the purchase ads removal process
     */
    public void purchaseRemoveAds() {
        String smartProperties = "smart_ads_phone_properties";

        if (ScreenMetrics.isTablet(this.currentActivity)) {
            smartProperties = "smart_ads_tablet_properties";
        }

        // get the raw JSON file with the default configurations
        int identifier = this.currentActivity.getResources().getIdentifier(smartProperties,
                "raw", this.currentActivity.getPackageName());

        String jsonString = readRawTextFile(this.currentActivity, identifier);

        JSONObject appProperties;

        try {
            appProperties = new JSONObject(jsonString);

            String productId = appProperties.getString("removeAdsProductId");
            // ProductInfo is built from a minimal JSON object holding only the id, for example
            // {"productId": "remove_ads"}.
            ProductInfo info = new ProductInfo("{\"productId\": \"" + productId + "\"}");

            BillingManager.instance().purchaseProduct(info, new BillingManager.BillingManagerListener() {
                @Override
                public void onFetchedProducts(ProductInfo[] productInfos) {

                }

                @Override
                public void onComplete(PurchaseData purchaseData) {
                    // Records the purchase with BillingManager before posting, so a later start
                    // reads it as removed.
                    BillingManager.instance().updateRemoveAdsPurchased();
                    AdManagerEvents.post("kadsRemoved");
                    adsRemoved = true;

                    // The inventory is destroyed on the UI thread and then set to null, which is
                    // why every public method checks ads for null.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ads.destroy();
                            ads = null;
                        }
                    });
                }

                @Override
                public void onRestore(List<PurchaseData> previouslyPurchased) {

                }

                @Override
                public void onError(String msg) {
                    AdManagerEvents.post("kadsNotRemoved");
                }

                @Override
                public void onCancel() {
                    AdManagerEvents.post("kadsRemoveCanceled");
                }
            });
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restore the previously purchases made
     */
    public void restorePurchases() {
        BillingManager.instance().restorePreviouslyProducts(new BillingManager.BillingManagerListener() {
            @Override
            public void onFetchedProducts(ProductInfo[] productInfos) {

            }

            @Override
            public void onComplete(PurchaseData purchaseData) {

            }

            @Override
            public void onRestore(List<PurchaseData> previouslyPurchased) {
                String smartProperties = "smart_ads_phone_properties";

                if (ScreenMetrics.isTablet(currentActivity)) {
                    smartProperties = "smart_ads_tablet_properties";
                }

                // get the raw JSON file with the default configurations
                int identifier = currentActivity.getResources().getIdentifier(smartProperties,
                        "raw", currentActivity.getPackageName());

                String jsonString = readRawTextFile(currentActivity, identifier);

                JSONObject appProperties;

                try {
                    appProperties = new JSONObject(jsonString);
                    // A missing key throws JSONException, which is rethrown as a RuntimeException
                    // on the callback's thread.
                    String productId = (String) appProperties.get("removeAdsProductId");

                    for (PurchaseData restoredProductData : previouslyPurchased) {
                        if (restoredProductData.getProductId().equals(productId)) {
                            SmartAdsInformationHelper.instance().log(String.format(
                                    "(%s) purchase restored", this.getClass().getName()));

                            BillingManager.instance().updateRemoveAdsPurchased();
                            AdManagerEvents.post("kadsRestored");
                            adsRemoved = true;

                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ads.destroy();
                                    ads = null;
                                }
                            });
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    throw new RuntimeException("App properties cannot be null.");
                }
            }

            @Override
            public void onError(String msg) {
                AdManagerEvents.post("kadsNotRestored");
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Verify if the remove ads purchase was made
     *
     * @return True if purchased or false otherwise
     */
    public boolean removeAdsPurchased() {
        // Reports true for either a purchase or VIP status, unlike BillingManager's own flag,
        // which covers only the purchase.
        return this.adsRemoved || this.playerVip;
    }

    /**
     * The host activity forwards its onActivityResult here, and the call is passed unchanged to
     * BillingManager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingManager.instance().onActivityResult(requestCode, resultCode, data);
    }
}
