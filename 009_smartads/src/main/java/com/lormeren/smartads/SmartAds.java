/*
 * Wraps an ad manager and a billing manager behind one game-facing object that decides when
 * banners, fullscreen interstitials and a medium rectangle may show. The constructor checks Google
 * Play services, creates the shared AdManager and starts it unless remove-ads is already
 * purchased. Ad events posted through AdManagerEvents reach onPostedEvent only while registered
 * (after resume or onActivityResult, until pause), and are replayed on the UI thread. Most state
 * is static, so it is shared by every instance and outlives activity recreation. A match counter
 * and two remote attributes decide whether match interstitials or the medium rectangle are
 * allowed.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lormeren.billing.BillingManager;
import com.lormeren.logger.Logger;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;
import com.lormeren.smartads.helper.SmartAdsState;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAds implements AdManagerEvents.AdManagerEventsListener {

    /**
     * Set once onAdsReady runs; until then preloadMediumRect only records the request instead of
     * loading.
     */
    private static boolean initialized = false;
    private static boolean eventsRegistered = false;
    /**
     * Gates banner enable/disable and isShowingBanner; set by the first SmartBanner metrics event,
     * or at once on ads-ready when remove-ads is purchased.
     */
    private static boolean receivedBannerMetrics = false;
    /**
     * Last banner state the game asked for, kept so onBannerMetrics can apply it when the banner
     * first reports metrics.
     */
    private static boolean shouldHideBanner = false;
    /**
     * A preload request made before the ads were ready; replayed by onAdsReady with forceLoadMR.
     */
    private static boolean shouldPreloadMediumRect = false;
    private static boolean forceLoadMR = false;
    /**
     * Match count threshold; 10 unless the remote attribute events_to_enable_fullscreen overrides
     * it in onAdsReady.
     */
    private static int eventsToEnableFullscreen = 10;
    /**
     * From the remote attribute enable_fullscreen_and_disable_medium_rect (true only for the value
     * 1); when true, the medium rectangle and match interstitials are mutually exclusive around
     * the threshold.
     */
    private static boolean enableFullscreenAndDisableMediumRect = false;
    private static boolean startMatchAvailable = false;
    private static boolean endMatchAvailable = false;
    /**
     * Matches counted by dealEndGame; reset to 0 whenever a match start/end interstitial is
     * requested.
     */
    private static int currentNumberOfMatches = 0;
    /**
     * Blocks only the match interstitials and registerEventAndTryToShow; banners and the medium
     * rectangle are not affected.
     */
    private static boolean interstitialDisabled = false;
    private Activity currentActivity;
    private AdManager adManager;
    /**
     * Static so that at most one update dialog exists at a time, even across calls from different
     * instances.
     */
    private static Dialog googlePlayServicesUpdateDialog = null;

    /**
     * Events are not registered here; the caller must call resume (or onActivityResult) before ad
     * events are delivered.
     */
    public SmartAds(Activity activity) {
        this.currentActivity = activity;
        Logger.create(activity, SmartAdsInformationHelper.getLibName());
        checkGooglePlayServicesAvailable(this.currentActivity);
        AdManager.createInstance(activity);
        this.adManager = AdManager.instance();
        if (!isRemoveAdsPurchased()) {
            this.adManager.start();
        }
    }

    /**
     * Returns true only when Google Play services report SUCCESS; in either case the availability
     * and client version code are stored as JSON through SmartAdsState. On any other result it
     * posts the platform error dialog to the UI thread and returns false at once, before the
     * dialog appears. A null activity returns false without logging or storing anything.
     */
    protected static boolean checkGooglePlayServicesAvailable(final Activity currentActivity) {

        if (currentActivity == null) {
            return false;
        }

        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(currentActivity);

        if (result == ConnectionResult.SUCCESS) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) GooglePlayServices OK!", SmartAds.class.getName()));
            try {
                JSONObject obj = new JSONObject();
                obj.put("google_play_services_available", true);
                obj.put("google_play_services_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                SmartAdsState.setLibStateOnCrashlytics(currentActivity, obj.toString());
            }
            catch (JSONException ex){
                ex.printStackTrace();
            }

            return true;
        }

        SmartAdsInformationHelper.instance().log(String.format("(%s) GooglePlayServices NEEDS UPDATE!", SmartAds.class.getName()));
        try {
            JSONObject obj = new JSONObject();
            obj.put("google_play_services_available", false);
            obj.put("google_play_services_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            SmartAdsState.setLibStateOnCrashlytics(currentActivity, obj.toString());
        }
        catch (JSONException ex){
            ex.printStackTrace();
        }

        // The dialog must be built and shown on the UI thread, so it is posted rather than created
        // inline.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Skips a second dialog while one is already open; the field is cleared only on
                // dismiss.
                if (googlePlayServicesUpdateDialog == null) {
                    // Request code 1 is passed to the error dialog; the result, if any, arrives
                    // through the activity's onActivityResult.
                    googlePlayServicesUpdateDialog = GoogleApiAvailability.getInstance().getErrorDialog(currentActivity, result, 1);

                    // Dismissing the dialog, by any means, ends the whole process with exit status
                    // 0, so the app never continues without Play services.
                    googlePlayServicesUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            googlePlayServicesUpdateDialog = null;
                            System.runFinalization();
                            System.exit(0);
                        }
                    });

                    googlePlayServicesUpdateDialog.show();
                }
            }
        });


        return false;
    }

    /**
     * The static flag makes repeated resume or onActivityResult calls idempotent, so the listener
     * is added once per event name.
     */
    private void registerEvents() {
        if (!eventsRegistered) {
            eventsRegistered = true;

            AdManagerEvents.registerListener(this, "kadsReady");
            AdManagerEvents.registerListener(this, "konBannerMetrics");
            AdManagerEvents.registerListener(this, "kadsRemoved");
            AdManagerEvents.registerListener(this, "kadsRestored");
            AdManagerEvents.registerListener(this, "konDismissScreen");
            AdManagerEvents.registerListener(this, "konReadyToPresent");
            AdManagerEvents.registerListener(this, "konFailedToReceiveAd");
            AdManagerEvents.registerListener(this, "konReceiveAd");

        }
    }

    /**
     * Paired with registerEvents; called from pause so a paused activity receives no ad callbacks.
     */
    private void unregisterEvents() {
        if (eventsRegistered) {
            eventsRegistered = false;

            AdManagerEvents.unregisterListener(this, "kadsReady");
            AdManagerEvents.unregisterListener(this, "konBannerMetrics");
            AdManagerEvents.unregisterListener(this, "kadsRemoved");
            AdManagerEvents.unregisterListener(this, "kadsRestored");
            AdManagerEvents.unregisterListener(this, "konDismissScreen");
            AdManagerEvents.unregisterListener(this, "konReadyToPresent");
            AdManagerEvents.unregisterListener(this, "konFailedToReceiveAd");
            AdManagerEvents.unregisterListener(this, "konReceiveAd");
        }
    }

    /**
     * Events may be posted from any thread; the work is posted onto the UI thread of the activity
     * current at posting time. Event names not in the switch are ignored.
     */
    @Override
    public void onPostedEvent(final String eventName, final HashMap<String, Object> userInfo) {
        SmartAdsInformationHelper.instance().log(String.format("(%s) onPostedEvent, currentActivity class (%s)", getClass().getName(), currentActivity.getLocalClassName()));

        currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                switch (eventName) {
                    case "kadsReady":
                        SmartAds.this.onAdsReady();
                        break;

                    case "konBannerMetrics":
                        SmartAds.this.onBannerMetrics(userInfo);
                        break;

                    case "kadsRemoved":
                        SmartAds.this.onAdsRemoved();
                        break;

                    case "kadsRestored":
                        SmartAds.this.onAdsRestored();
                        break;

                    case "konDismissScreen":
                        SmartAds.this.onDismissScreen(userInfo);
                        break;

                    case "konReadyToPresent":
                        SmartAds.this.onReadyToPresent(userInfo);
                        break;

                    case "konFailedToReceiveAd":
                        SmartAds.this.onFailedToReceiveAd(userInfo);
                        break;

                    case "konReceiveAd":
                        SmartAds.this.onReceiveAd(userInfo);
                        break;
                }
            }
        });
    }

    /**
     * Runs once the ad configuration is available: it marks the library initialized, then reads
     * the two remote attributes in order and replays any preload that was deferred. With
     * remove-ads purchased, banner metrics are treated as received so banner calls are no longer
     * gated.
     */
    private void onAdsReady() {
        initialized = true;

        if (adManager.removeAdsPurchased()) {
            receivedBannerMetrics = true;
        }

        // This call runs before the flag below is read, so its medium-rectangle branch still sees
        // the previous flag value; the second method repeats the same check with the updated flag.
        setMinEventsToShowFullscreen();
        setEnabledFullscreenAndDisableMediumRect();

        if (shouldPreloadMediumRect) {
            preloadMediumRect(forceLoadMR);
        }
    }

    /**
     * Only the first metrics event whose ad is exactly a SmartBanner (not a subclass) counts;
     * later events return early. It then applies the hidden state the game last requested.
     */
    private void onBannerMetrics(HashMap<String, Object> userInfo) {
        if (receivedBannerMetrics)
            return;

        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (ad.getClass() == SmartBanner.class) {
            receivedBannerMetrics = true;
            SmartAdsInformationHelper.instance().log(String.format("(%s) onBannerMetrics", getClass().getName()));
            setBannerHidden(shouldHideBanner);
        }
    }

    /**
     * Tracks whether the two single-player fullscreen ads are loaded; other ad identifiers leave
     * both flags unchanged.
     */
    private void onReceiveAd(HashMap<String, Object> userInfo) {

        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
            startMatchAvailable = true;
        } else if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
            endMatchAvailable = true;
        }
    }

    /**
     * Clears the same availability flags that onReceiveAd sets, for the same two identifiers.
     */
    private void onFailedToReceiveAd(HashMap<String, Object> userInfo) {
        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
            startMatchAvailable = false;
        } else if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
            endMatchAvailable = false;
        }
    }

    /**
     * Only logs when one of the two single-player fullscreen ads will not be shown; the willShow
     * value must be present as a Boolean.
     */
    private void onReadyToPresent(HashMap<String, Object> userInfo) {
        boolean willShow = (boolean) userInfo.get("willShow");
        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (!willShow) {
            if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) will not show SINGLE_PLAYER_FULL_MATCHSTART", getClass().getName()));
            } else if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
                SmartAdsInformationHelper.instance().log(String.format("(%s) will not show SINGLE_PLAYER_FULL_MATCHEND", getClass().getName()));
            }
        }
    }

    private void onDismissScreen(HashMap<String, Object> userInfo) {

        SmartAd ad = (SmartAd) userInfo.get("ad");

        if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHSTART")) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) SINGLE_PLAYER_FULL_MATCHSTART closed", getClass().getName()));
        } else if (ad.identifier.equals("SINGLE_PLAYER_FULL_MATCHEND")) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) SINGLE_PLAYER_FULL_MATCHEND closed", getClass().getName()));
        }
    }

    /**
     * With the default threshold 10: 9 matches gives 9 < 10, still disabled; the 10th makes it 10
     * < 10 false, so enabled.
     */
    private boolean fullscreenIsDisabled() {
        return currentNumberOfMatches < eventsToEnableFullscreen;
    }


    /**
     * True whenever the exclusive mode is off; with it on, true only once the match count reaches
     * the threshold, e.g. count 3 with threshold 10 gives false.
     */
    private boolean startAndEndAndMediumIsEnabled() {
        return currentNumberOfMatches >= eventsToEnableFullscreen || !enableFullscreenAndDisableMediumRect;
    }

    /**
     * Counts one finished match. From the threshold onward every call re-enables the in-game
     * interstitial and, in exclusive mode, destroys the medium rectangle if one exists.
     */
    public void dealEndGame() {
        currentNumberOfMatches++;
        if (currentNumberOfMatches >= eventsToEnableFullscreen) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) ***** enabling ingame fullscreen", getClass().getName()));
            adManager.setInGameInterstitialEnabled(true);
            if (adManager.getAds().getMediumRectangle() != null && enableFullscreenAndDisableMediumRect) {
                adManager.getAds().getMediumRectangle().destroy();
            }
        }
    }

    /**
     * The attribute must parse as an integer; Integer.valueOf throws NumberFormatException
     * otherwise. Below the threshold the in-game interstitial is switched off; at or above it,
     * exclusive mode destroys the medium rectangle.
     */
    private void setMinEventsToShowFullscreen() {
        if (adManager.getAttribute("events_to_enable_fullscreen") != null) {
            eventsToEnableFullscreen = Integer.valueOf(adManager.getAttribute("events_to_enable_fullscreen"));
        }

        SmartAdsInformationHelper.instance().log(String.format("(%s) Minimum events to show fullscreen: %d", getClass().getName(), eventsToEnableFullscreen));

        if (fullscreenIsDisabled()) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) **** disabling ingame fullscreen", getClass().getName()));
            adManager.setInGameInterstitialEnabled(false);
        } else if (adManager.getAds().getMediumRectangle() != null && enableFullscreenAndDisableMediumRect) {
            adManager.getAds().getMediumRectangle().destroy();
        }
    }

    /**
     * Only the value 1 turns exclusive mode on; any other integer turns it off, and a missing
     * attribute keeps the previous value.
     */
    private void setEnabledFullscreenAndDisableMediumRect() {

        if (adManager.getAttribute("enable_fullscreen_and_disable_medium_rect") != null) {
            enableFullscreenAndDisableMediumRect =
                    Integer.valueOf(adManager.getAttribute("enable_fullscreen_and_disable_medium_rect")) == 1;
        }

        SmartAdsInformationHelper.instance().log(String.format("(%s) Minimum events to show fullscreen: %d", getClass().getName(), eventsToEnableFullscreen));

        if (fullscreenIsDisabled()) {
            SmartAdsInformationHelper.instance().log(String.format("(%s) - **** disabling ingame fullscreen", getClass().getName()));
            adManager.setInGameInterstitialEnabled(false);
        } else if (adManager.getAds().getMediumRectangle() != null && enableFullscreenAndDisableMediumRect) {
            adManager.getAds().getMediumRectangle().destroy();
        }
    }

    /**
     * False until banner metrics were received or when there is no single-player banner; otherwise
     * the banner must be enabled and not hidden.
     */
    public boolean isShowingBanner() {
        if (receivedBannerMetrics && adManager.getAds() != null && adManager.getAds().getBannerInGameSinglePlayer() != null) {
            return adManager.getAds().getBannerInGameSinglePlayer().isEnabled() && !isBannerHidden();
        }

        return false;
    }

    /**
     * The flag is set immediately; the banner itself is disabled only if metrics were already
     * received, otherwise onBannerMetrics applies the stored state later.
     */
    public void disableBanner() {
        shouldHideBanner = true;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (receivedBannerMetrics && adManager.getAds() != null && adManager.getAds().getBannerInGameSinglePlayer() != null) {
                    adManager.getAds().getBannerInGameSinglePlayer().setEnabled(false);
                }
            }
        });
    }

    /**
     * Mirror of disableBanner: records the wish now and enables the banner on the UI thread only
     * once metrics exist.
     */
    public void enableBanner() {
        shouldHideBanner = false;

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (receivedBannerMetrics && adManager.getAds() != null && adManager.getAds().getBannerInGameSinglePlayer() != null) {
                    adManager.getAds().getBannerInGameSinglePlayer().setEnabled(true);
                }
            }
        });
    }

    public void disableInterstitial() {
            interstitialDisabled = true;
    }

    public void enableInterstitial() {
            interstitialDisabled = false;
    }

    /**
     * Reads the banner's own hidden state, independent of whether it is enabled; false when no
     * banner exists.
     */
    public boolean isBannerHidden() {
        if (adManager.getAds() != null && adManager.getAds().getBannerInGameSinglePlayer() != null) {
            return adManager.getAds().getBannerInGameSinglePlayer().isHidden();
        }
        return false;
    }

    /**
     * Unlike enable/disable, this is not gated on banner metrics, only on the banner object
     * existing.
     */
    public void setBannerHidden(final boolean hidden) {

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adManager.getAds()
                        != null && adManager.getAds().getBannerInGameSinglePlayer() != null) {
                    adManager.getAds().getBannerInGameSinglePlayer().setHidden(hidden);
                }
            }
        });
    }

    /**
     * Blocked by disableInterstitial, a remove-ads purchase, or exclusive mode below the
     * threshold. Requesting the ad resets the match counter, so the next fullscreen needs a full
     * threshold of matches again.
     */
    public void showStartMatchSinglePlayer() {
        if (interstitialDisabled)
            return;

        if (!adManager.removeAdsPurchased()) {
            if (startAndEndAndMediumIsEnabled()) {
                currentNumberOfMatches = 0;
                adManager.showMatchStartSinglePlayer();
            }
        }
    }

    /**
     * Same gates and counter reset as showStartMatchSinglePlayer, for the match-end ad.
     */
    public void showEndMatchSinglePlayer() {
        if (interstitialDisabled)
            return;

        if (!adManager.removeAdsPurchased()) {
            if (startAndEndAndMediumIsEnabled()) {
                currentNumberOfMatches = 0;
                adManager.showMatchEndSinglePlayer();
            }
        }
    }

    /**
     * Same gates and counter reset, for the multiplayer match-start ad.
     */
    public void showStartMatchMultiPlayer() {
        if (interstitialDisabled)
            return;

        if (!adManager.removeAdsPurchased()) {
            if (startAndEndAndMediumIsEnabled()) {
                currentNumberOfMatches = 0;
                adManager.showMatchStartMultiplayer();
            }
        }
    }

    /**
     * Same gates and counter reset, for the multiplayer match-end ad.
     */
    public void showEndMatchMultiPlayer() {
        if (interstitialDisabled)
            return;

        if (!adManager.removeAdsPurchased()) {
            if (startAndEndAndMediumIsEnabled()) {
                currentNumberOfMatches = 0;
                adManager.showMatchEndMultiplayer();
            }
        }
    }

    /**
     * The position is set to bottom centre before any check, even when remove-ads is purchased.
     * Before initialization the request is stored and replayed by onAdsReady with the last
     * forceLoad given; afterwards it loads unless exclusive mode is on and the threshold is
     * reached.
     */
    public void preloadMediumRect(boolean forceLoad) {
        SmartBannerPosition pos = SmartBannerPosition.BOTTOM_CENTER;
        adManager.getAds().getMediumRectangle().setPosition(pos);
        if (!adManager.removeAdsPurchased()) {
            if (initialized) {
                if (fullscreenIsDisabled() || !enableFullscreenAndDisableMediumRect) {
                    adManager.preloadMediumRect(forceLoad);
                }
            } else {
                // Deferred until the ads are ready
                shouldPreloadMediumRect = true;
                forceLoadMR = forceLoad;
            }
        }
    }

    /**
     * Returns the manager's result, or false when remove-ads is purchased or exclusive mode has
     * passed the threshold, e.g. threshold 10, count 12, mode on gives false without calling the
     * manager.
     */
    public boolean showMediumRect(long timeoutToClose) {
        if (!adManager.removeAdsPurchased()) {
            if (fullscreenIsDisabled() || !enableFullscreenAndDisableMediumRect) {
                return adManager.showMediumRect(timeoutToClose);
            }
        }

        return false;
    }

    /**
     * Hiding is not gated on exclusive mode, only on the purchase.
     */
    public void hideMediumRect() {
        if (!adManager.removeAdsPurchased()) {
            adManager.hideMediumRect();
        }
    }

    /**
     * Delegates event counting and the show decision to the manager; nothing is counted here while
     * interstitials are disabled or ads are removed.
     */
    public void registerEventAndTryToShow() {
        if (interstitialDisabled)
            return;

        if (!adManager.removeAdsPurchased()) {
            adManager.registerEventAndTryToShow();
        }
    }

    /**
     * Binding is skipped when no BillingManager instance exists yet.
     */
    public void start() {
        if (BillingManager.instance() != null) {
            BillingManager.instance().bindService();
        }
    }

    public void stop() {
        if (BillingManager.instance() != null) {
            BillingManager.instance().unbindService();
        }
    }

    /**
     * Pauses the ads before unregistering, so no event reaches this listener while the activity is
     * paused.
     */
    public void pause() {
        if (adManager.getAds() != null) {
            adManager.getAds().pause();
        }
        unregisterEvents();
    }

    /**
     * The new activity is set first so that UI-thread posts from re-registered events target it; a
     * purchased remove-ads disables the banner again on every resume.
     */
    public void resume(Activity activity) {
        setActivity(activity);

        if (adManager.getAds() != null) {
            adManager.getAds().resume();
        }
        registerEvents();

        if (isRemoveAdsPurchased()) {
            disableBanner();
        }
    }

    /**
     * Keeps this wrapper and the manager pointing at the same activity.
     */
    private void setActivity(Activity activity) {
        this.currentActivity = activity;
        adManager.setActivity(activity);
    }

    /**
     * Purchase remove ads
     */
    public void purchaseRemoveAds() {
        if (!adManager.removeAdsPurchased()) {
            adManager.purchaseRemoveAds();
        }
    }

    /**
     * Skipped when remove-ads is already known to be purchased.
     */
    public void restorePurchases() {
        if (!adManager.removeAdsPurchased()) {
            adManager.restorePurchases();
        }
    }

    public boolean isRemoveAdsPurchased() {
        return adManager.removeAdsPurchased();
    }

    public void registerPlayerVip(boolean isVip) {
        adManager.registerPlayerVipStatus(isVip);
    }


    /**
     * Both removal and restore only disable the banner; fullscreen ads are stopped by the purchase
     * checks in each show method.
     */
    private void onAdsRemoved() {
        disableBanner();
    }

    private void onAdsRestored() {
        disableBanner();
    }


    /**
     * Forwards an activity result to the ad manager.
     *
     * @param billingActivity the current activity
     * @param requestCode     the request code
     * @param resultCode      the result code
     * @param data            the result data
     */
    public void onActivityResult(Activity billingActivity, int requestCode, int resultCode, Intent data) {
        // Switching activity and registering events before forwarding lets events raised while the
        // purchase result is handled reach this listener and post to the billing activity.
        setActivity(billingActivity);
        registerEvents();
        AdManager.instance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Falls back to bottom centre when there is no manager.
     */
    public SmartBannerPosition getBannerPosition() {

        if (adManager != null) {
            return adManager.getBannerPosition();
        }

        return SmartBannerPosition.BOTTOM_CENTER;
    }

    /**
     * Falls back to the standard banner size when there is no manager.
     */
    public AdSize getBannerSize() {
        if (adManager != null) {
            return adManager.getBannerSize();
        }

        return AdSize.BANNER;
    }

    /**
     * Linear search over the model's parameters that stops at the first attribute name equal to
     * the argument and returns its value. Returns null when there is no manager, no model, or no
     * match; a null argument never matches.
     */
    public String getAttribute(String attributeName) {
        if (adManager != null && adManager.getAdModel() != null) {
            String result = null;
            int i = 0;
            boolean found = false;
            while (!found && i < adManager.getAdModel().getParameters().size()) {
                if (adManager.getAdModel().getParameters().get(i).getAttribute().equals(attributeName)) {
                    found = true;
                    result = adManager.getAdModel().getParameters().get(i).getValue();
                }
                i++;
            }

            return result;
        }
        return null;
    }
}
