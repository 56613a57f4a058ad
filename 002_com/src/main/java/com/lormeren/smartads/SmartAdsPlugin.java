/*
 * Turns named triggers from the app engine into ad actions. setup reads the plugin attributes and
 * builds both the trigger-to-placement JSON map and the AdTypeManager. act then filters each
 * trigger through a three-state lifecycle: before start-up only SmartAds_Initialize is honored,
 * and the state becomes INITIALIZED only when the manager listener reports it is ready. Mapped
 * triggers are parsed into placement maps, and each placement id is looked up in placementTypeMap
 * to choose standard, interstitial, rewarded or native handling. Results and rejected triggers are
 * posted as events on the shared EventDispatcher, and background and foreground transitions pause
 * or resume the manager.
 */
package com.lormeren.smartads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.lormeren.appengine.AppEngine;
import com.lormeren.appengine.configuration.AppConfiguration;
import com.lormeren.appengine.configuration.PluginConfigurationDumper;
import com.lormeren.appengine.eventdispatcher.EventDispatcher;
import com.lormeren.appengine.eventdispatcher.IEventObserver;
import com.lormeren.appengine.eventdispatcher.events.Event;
import com.lormeren.appengine.http.Reachability;
import com.lormeren.appengine.log.Logger;
import com.lormeren.appengine.plugins.IPlugin;
import com.lormeren.appengine.plugins.PluginConfiguration;
import com.lormeren.appengine.plugins.PluginExecutionResult;
import com.lormeren.appengine.plugins.Version;
import com.lormeren.appengine.triggers.Trigger;
import com.lormeren.appengine.utils.JSONUtils;
import com.lormeren.smartads.adtype.AdTypeManager;
import com.lormeren.smartads.adtype.AdTypeManagerListener;
import com.lormeren.smartads.entity.AdTypeModel;
import com.lormeren.smartads.helper.CustomEventHelper;
import com.lormeren.smartads.helper.ImpressionMissReason;
import com.lormeren.smartads.networkAd.NetworkAdPrivacyManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SmartAdsPlugin implements IPlugin, Application.ActivityLifecycleCallbacks, IEventObserver {

    /**
     * Static and overwritten by every constructor call, so the ids from the most recently created
     * instance apply across the whole process.
     */
    public static int AD_CONTAINER_ID;
    public static int NATIVE_AD_CONTAINER_ID;

    private final Logger logger = Logger.getLogger("SmartAds", this.getClass().getSimpleName());
    /**
     * The manager calls this after initialize. It rebuilds placementTypeMap from the manager's
     * four placement lists and only then marks the plugin INITIALIZED, so placement lookups in act
     * never use a stale map. An id found in several lists keeps the last type written, so native
     * wins over rewarded, rewarded over interstitial, and interstitial over standard.
     */
    private final AdTypeManagerListener adTypeManagerListener = new AdTypeManagerListener() {
        @Override
        public void onManagerInitialized() {
            placementTypeMap.clear();

            for (String id : adTypeManager.getStandardPlacements()) {
                placementTypeMap.put(id, AdTypeModel.STANDARD);
            }

            for (String id : adTypeManager.getInterstitialPlacements()) {
                placementTypeMap.put(id, AdTypeModel.INTERSTITIAL);
            }

            for (String id : adTypeManager.getRewardedPlacements()) {
                placementTypeMap.put(id, AdTypeModel.REWARDED);
            }

            for (String id : adTypeManager.getNativeAdPlacements()) {
                placementTypeMap.put(id, AdTypeModel.NATIVE);
            }

            initStatus = InitStatus.INITIALIZED;
            EventDispatcher.getInstance().postEvent("SmartAdsEvent_SmartAdsInitialized", this);
            // initDate is set in actInitialize; for example, 2500 ms elapsed is logged as 2.50
            // sec(s).
            logger.verbose("SmartAds initialization finished (length = %.2f sec(s))", (new Date().getTime() - initDate.getTime()) / 1000.0);
        }
    };
    /**
     * Maps placement id to ad type. Only the listener fills it, so it stays empty until
     * initialization finishes.
     */
    private final Map<String, AdTypeModel> placementTypeMap;
    private final boolean initializedBeforeRemoteConfig;
    private boolean forceOnboardConfig;
    private AdTypeManager adTypeManager;
    private InitStatus initStatus;
    private Date initDate;
    /**
     * Maps trigger name to a JSON string holding either one placement object or an array of them;
     * setup replaces it, and it stays empty if setup never parses it.
     */
    private Map<String, String> triggerMap;
    /**
     * The flattened plugin attributes from setup, kept so the manager can be created again after a
     * destroy drops it.
     */
    private Map<String, String> managerAttributes;

    /**
     * Registers for activity lifecycle callbacks and for the consent and mediation debugger events
     * immediately, before setup runs.
     */
    public SmartAdsPlugin(int adContainerID, int nativeAdContainerID, Boolean forceOnboardConfig) {
        AD_CONTAINER_ID = adContainerID;
        NATIVE_AD_CONTAINER_ID = nativeAdContainerID;
        AppEngine.instance().getApplication().registerActivityLifecycleCallbacks(this);
        initStatus = InitStatus.INITIAL;
        placementTypeMap = new HashMap<>();
        triggerMap = new HashMap<>();
        this.forceOnboardConfig = forceOnboardConfig;
        initializedBeforeRemoteConfig = true;

        EventDispatcher.getInstance().addObserver("PrivacyEvent_ConsentChanged", this);
        EventDispatcher.getInstance().addObserver("ShowMediationDebugger", this);
    }

    public SmartAdsPlugin(int adContainerID, int nativeAdContainerID) {
        this(adContainerID, nativeAdContainerID, false);
    }

    public void setForceOnboardConfig(boolean forceOnboardConfig) {
        this.forceOnboardConfig = forceOnboardConfig;
    }

    @Override
    public String getIdentifier() {
        return "smartads";
    }

    @Override
    public String getName() {
        return "SmartAds";
    }

    @Override
    public Version getVersion() {
        // substring(0, 5) keeps the first five characters, so "9.2.0-9" yields "9.2.0".
        String version = "9.2.0-9".replace("-SNAPSHOT", "").replace("[\u02c60-9]+", "");
        return new Version(version.substring(0, 5));
    }

    @Override
    public String getBuildNumber() {
        return String.valueOf(9020009);
    }

    @Override
    public int getInitializationPriority() {
        return 10000;
    }

    @Override
    public boolean isInitializedBeforeRemoteConfig() {
        return initializedBeforeRemoteConfig;
    }

    @Override
    public void setup(AppConfiguration appConfiguration) {
        // Fails fast on a null configuration, before any plugin attributes are read.
        if (appConfiguration == null)
            throw new IllegalStateException("Cannot setup a plugin without an app configuration object. Check if the config json file exists and its syntax.");

        logger.verbose("SmartAds Version: 9.2.0-9");

        PluginConfiguration pluginConfig = appConfiguration.configForPlugin(getIdentifier(), initializedBeforeRemoteConfig);
        logger.debug("Plugin configuration: %s", PluginConfigurationDumper.dump(pluginConfig));
        logger.debug("Plugin attributes: %s", JSONUtils.asJsonString("pluginAttributes", pluginConfig.getAttributes()));

        try {
            // Every attribute is flattened to strings and passed to the manager factory; the
            // default banner position is read from the same map.
            JSONObject jsonObject = new JSONObject(pluginConfig.getAttributes());

            Map<String, String> attributesMap = JSONUtils.fromJsonToMap(jsonObject);
            this.managerAttributes = attributesMap;
            createAdTypeManager(attributesMap);

            // triggerPlacementMap is itself a JSON string attribute, parsed here into the trigger
            // map. A JSONException in this block is only logged; a malformed map leaves the
            // manager created and the trigger map with its old value.
            JSONObject jsonTriggerPlacementMap = new JSONObject(pluginConfig.getAttributes().get("triggerPlacementMap"));
            this.triggerMap = JSONUtils.fromJsonToMap(jsonTriggerPlacementMap);

        } catch (JSONException e) {
            logger.debug("Plugin configuration json bad format.");
        }
    }

    private void createAdTypeManager(Map<String, String> attributesMap) {
        String defaultPosition = attributesMap.get("standardBannerDefaultPosition");
        adTypeManager = AdTypeManager.Companion.create(attributesMap);
        adTypeManager.setDefaultBannerPosition(defaultPosition);
    }

    @Override
    public PluginExecutionResult act(Trigger trigger, Map<String, Object> parameters) {
        if (parameters == null) parameters = new HashMap<>();
        // The checks run in a fixed order: lifecycle gates first, then the fixed trigger names
        // (compared case-insensitively), then the placement map.
        try {
            // While initializing, every trigger is rejected, including a second
            // SmartAds_Initialize; a trigger that maps to a placement also records an impression
            // miss.
            if (initStatus == InitStatus.INITIALIZING) {
                handleIgnoredTrigger(trigger.getName(), "SmartAds is initializing.");

                onTriggerIgnoredBeforeInitialization(trigger.getName());

                return PluginExecutionResult.ExecutionFinished;
            }
            // Before initialization is requested, every trigger except SmartAds_Initialize is
            // rejected in the same way.
            if (initStatus == InitStatus.INITIAL && !"SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                handleIgnoredTrigger(trigger.getName(), "SmartAds initialization was not requested.");

                onTriggerIgnoredBeforeInitialization(trigger.getName());

                return PluginExecutionResult.ExecutionFinished;
            }
            // A repeated initialize after success is rejected without an impression miss.
            if (initStatus == InitStatus.INITIALIZED && "SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                handleIgnoredTrigger(trigger.getName(), "SmartAds is already initialized.");

                return PluginExecutionResult.ExecutionFinished;
            }

            if ("SmartAds_Initialize".equalsIgnoreCase(trigger.getName())) {
                actInitialize(parameters);

                return PluginExecutionResult.ExecutionFinished;
            }

            // Reached only in the INITIALIZED state, because the gates above reject destroy in
            // every other state.
            if ("SmartAds_Destroy".equalsIgnoreCase(trigger.getName())) {
                logger.verbose("act - 'SmartAds_Destroy' trigger fired. Destroying SmartAds...");

                // With parameters, the manager receives them and is destroyed but kept; the state
                // returns to INITIAL only if the manager reports every ad type destroyed,
                // otherwise the plugin stays INITIALIZED. Without parameters, the whole manager is
                // destroyed and dropped.
                if (parameters != null && !parameters.isEmpty()) {
                    adTypeManager.setDataController(parameters);
                    adTypeManager.destroy();
                    if (adTypeManager.isAllAdTypesDestroyed()) {
                        initStatus = InitStatus.INITIAL;
                    }
                } else {
                    initStatus = InitStatus.INITIAL;
                    adTypeManager.destroy();
                    adTypeManager = null;
                }

                return PluginExecutionResult.ExecutionFinished;
            }
            // Both availability checks answer by posting an event from the UI thread, not through
            // the return value.
            if ("CheckRewardedVideoAvailability".equalsIgnoreCase(trigger.getName())) {
                handleCheckRewardedVideo(adTypeManager);
                return PluginExecutionResult.ExecutionFinished;
            }
            if ("CheckNativeAdAvailability".equalsIgnoreCase(trigger.getName())) {
                handleCheckNativeAd(adTypeManager, trigger.getName());
                return PluginExecutionResult.ExecutionFinished;
            }

            // Triggers mapped to placements in the trigger placement map
            if (!triggerMap.containsKey(trigger.getName())) {
                handleIgnoredTrigger(trigger.getName(), "Trigger not associated with any SmartAds placements.");
                return PluginExecutionResult.ExecutionFinished;
            }

            // The mapping is either an array of placement objects or a single placement object
            try {
                // The cast to JSONArray throws ClassCastException when the value is a single
                // object; the catch then parses it again as one object. Array elements are handled
                // in order.
                JSONTokener tokener = new JSONTokener(triggerMap.get(trigger.getName()));
                JSONArray parsedJson = ((JSONArray) tokener.nextValue());
                for (int i = 0; i < parsedJson.length(); i++) {
                    Map<String, String> placementMap = JSONUtils.fromJsonToMap(parsedJson.getJSONObject(i));
                    handlePlacementMap(adTypeManager, placementMap, trigger, parameters);
                }
            } catch (Exception exception) {
                JSONTokener tokener = new JSONTokener(triggerMap.get(trigger.getName()));
                JSONObject parsedJson = (JSONObject) tokener.nextValue();
                Map<String, String> placementMap = JSONUtils.fromJsonToMap(parsedJson);
                handlePlacementMap(adTypeManager, placementMap, trigger, parameters);
            }
            return PluginExecutionResult.ExecutionFinished;

        } catch (Exception exception) {
            handleIgnoredTrigger(trigger.getName(), "Exception during placement JSON parsing: " + exception.getMessage());
            logger.debug(exception.getMessage());
        }

        logger.info("Act - method call for plugin %s with trigger name: %s", getIdentifier(), trigger.getName());

        return PluginExecutionResult.ExecutionFinished;
    }

    @Override
    public void applicationDidEnterBackground(Activity activity) {
        logger.verbose("Application did enter background");

        // Pause and resume are skipped unless initialization has finished, so the manager is not
        // called while it is still initializing.
        if (adTypeManager != null && initStatus == InitStatus.INITIALIZED) {
            adTypeManager.pause();
        }
    }

    @Override
    public void applicationDidBecomeActive(Activity activity) {
        logger.verbose("Application did become active");

        if (adTypeManager != null && initStatus == InitStatus.INITIALIZED) {
            adTypeManager.resume();
        }
    }

    /**
     * The activity lifecycle callbacks registered in the constructor do nothing here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public ArrayList<Trigger> getDefaultTriggers() {
        // act handles these four triggers by name; every other trigger is routed through
        // triggerMap.
        ArrayList<Trigger> triggers = new ArrayList<>(0);
        triggers.add(new Trigger("SmartAds_Initialize"));
        triggers.add(new Trigger("SmartAds_Destroy"));
        triggers.add(new Trigger("CheckRewardedVideoAvailability"));
        triggers.add(new Trigger("CheckNativeAdAvailability"));
        return triggers;
    }

    @Override
    public void notifyEvent(Event event) {
        Context context = AppEngine.instance().getApplicationContext();

        // A consent change refreshes the ad networks' privacy consent; the mediation debugger
        // opens only when Reachability reports an intranet connection.
        if (event.getType().equals("PrivacyEvent_ConsentChanged")) {
            NetworkAdPrivacyManager.Companion.updatePrivacyConsent(context);
            return;
        }

        if (event.getType().equals("ShowMediationDebugger") && Reachability.isIntranet()) {
            AppLovinSdk.getInstance(context).showMediationDebugger();
        }

    }

    private void actInitialize(Map<String, Object> parameters) {
        logger.verbose("act - 'SmartAds_Initialize' trigger fired. SmartAds initialization starts...");

        if (adTypeManager == null) {
            createAdTypeManager(managerAttributes);
        }

        // The state is set to INITIALIZING before the manager starts, so triggers that arrive in
        // the meantime are rejected; the listener later moves it to INITIALIZED. initDate feeds
        // the duration log.
        initStatus = InitStatus.INITIALIZING;
        initDate = new Date();
        adTypeManager.setDataController(parameters);
        // The listener is set before initialize is called, so a callback from the manager finds it
        // in place.
        adTypeManager.setListener(adTypeManagerListener);
        adTypeManager.initialize(forceOnboardConfig);

        Context context = AppEngine.instance().getActivity().getApplicationContext();
        NetworkAdPrivacyManager.Companion.updatePrivacyConsent(context);
    }

    private void handlePlacementMap(AdTypeManager manager, Map<String, String> placementMap, Trigger trigger, Map<String, Object> parameters) {
        String placement = placementMap.get("placement");

        // A missing or empty placement is reported as ignored, with the same reason as an unmapped
        // trigger.
        if (placement == null || placement.isEmpty()) {
            handleIgnoredTrigger(trigger.getName(), "Trigger not associated with any SmartAds placements.");
            return;
        }

        AdTypeModel adType = placementTypeMap.get(placement);

        logger.debug("Trigger name: %s, placements: %s, ad type: %s", trigger.getName(), placement, adType);

        // A placement missing from placementTypeMap gives null and is reported as "Unknown type is
        // destroyed."; UNKNOWN is reported as "UNKNOWN is destroyed."
        if (adType == null || adType == AdTypeModel.UNKNOWN) {
            String reason = adType != null
                    ? adType.name()
                    : "Unknown type";
            handleIgnoredTrigger(trigger.getName(), reason + " is destroyed.");
            return;
        }

        switch (adType) {
            case STANDARD:
                handleStandardPlacementMap(manager, placementMap, trigger, placement);
                break;
            case INTERSTITIAL:
                handleInterstitialPlacementMap(manager, placement, trigger);
                break;
            case REWARDED:
                handleRewardedPlacementMap(manager, placement, trigger, parameters);
                break;
            case NATIVE:
                handleNativeAdPlacementMap(manager, placement, trigger, parameters, placementMap);
                break;
            default:
                break;
        }
    }


    private void handleStandardPlacementMap(AdTypeManager manager, Map<String, String> placementMap, Trigger trigger, String placement) {
        String show = placementMap.get("show");
        // A show value that is absent, "1", or "true" in any case enables the banner; for example,
        // "0" or "no" disables it. The position may be null when the mapping has none.
        boolean showAd = (show == null || show.equalsIgnoreCase("1")) || Boolean.parseBoolean(show);

        logger.debug("showAd: %s", showAd);

        if (showAd) {
            manager.enableStandard(trigger.getName(), placement, placementMap.get("position"));
        } else {
            manager.disableStandard();
        }
    }

    private void handleInterstitialPlacementMap(AdTypeManager manager, String placement, Trigger trigger) {
        // The readiness result is posted as WillPresentAd whether or not the ad can show, so
        // listeners also learn when it cannot.
        boolean isAdReady = manager.tryToShowInterstitial(placement, trigger.getName());

        Map<String, Object> params = new HashMap<>();
        params.put("adPlacement", placement);
        params.put("triggerName", trigger.getName());
        params.put("adFormat", AdTypeModel.INTERSTITIAL.getEventValue());
        params.put("isAdReady", isAdReady);
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_WillPresentAd", this, params);

        if (!isAdReady) {
            logger.debug("Can't show Interstitial [placement = %s]", placement);
        }
    }

    private void handleRewardedPlacementMap(AdTypeManager manager, String placement, Trigger trigger, Map<String, Object> parameters) {
        // Runs on the UI thread; click_source is read from the nested "smartads" parameter map and
        // is empty when absent.
        AppEngine.instance().getActivity().runOnUiThread(() -> {
            String clickSource = retrieveStringValue(parameters, "click_source", "");
            manager.tryToShowRewarded(placement, trigger.getName(), clickSource);
        });
    }

    private void handleNativeAdPlacementMap(AdTypeManager manager, String placement, Trigger trigger, Map<String, Object> parameters, Map<String, String> placementMap) {
        // Unlike the standard banner, a native ad shows only for an exact "1", and a missing show
        // key hides it. The value is read before the work is posted to the UI thread.
        boolean show = placementMap.containsKey("show") && Objects.equals(placementMap.get("show"), "1");

        AppEngine.instance().getActivity().runOnUiThread(() -> {
            if (show) {
                manager.tryToShowNative(placement, trigger.getName(), parameters, placementMap);
            } else {
                manager.hideNative(trigger.getName());
            }
        });

    }

    private void handleCheckRewardedVideo(final AdTypeManager adTypeManager) {
        AppEngine.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("Checking Rewarded Video Availability...");
                Map<String, Object> parameters = new HashMap<>();
                // The answer reaches the caller only through this event; act itself returns
                // ExecutionFinished either way.
                parameters.put("isAdReady", adTypeManager.checkRewardedAvailable(true));

                logger.debug("%s - Sending event: %s - [parameters = %s]",
                        "CheckRewardedVideoAvailability",
                        "SmartAdsEvent_RewardedVideoAvailability",
                        parameters);

                EventDispatcher.getInstance().postEvent("SmartAdsEvent_RewardedVideoAvailability", this, parameters);
            }
        });

    }

    private void handleCheckNativeAd(final AdTypeManager adTypeManager, final String triggerName) {
        AppEngine.instance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("Checking NativeAd  Availability...");
                Map<String, Object> parameters = new HashMap<>();

                // The trigger name is sent back so listeners can match the answer to their
                // request.
                parameters.put("isAdReady", adTypeManager.isNativeAdReady());
                parameters.put("triggerName", triggerName);

                logger.debug("%s - Sending event: %s - [parameters = %s]",
                        "CheckNativeAdAvailability",
                        "SmartAdsEvent_NativeAdAvailability",
                        parameters);

                EventDispatcher.getInstance().postEvent("SmartAdsEvent_NativeAdAvailability", this, parameters);
            }
        });
    }

    /**
     * Every rejection both posts SmartAdsEvent_TriggerIgnored with the trigger name and reason and
     * logs a warning.
     */
    private void handleIgnoredTrigger(String triggerName, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("triggerName", triggerName);
        params.put("reason", reason);
        EventDispatcher.getInstance().postEvent("SmartAdsEvent_TriggerIgnored", this, params);

        logger.warn("%s. Trigger '%s' was ignored.", reason, triggerName);
    }

    private void onTriggerIgnoredBeforeInitialization(String triggerName) {
        // An impression miss is sent only when the trigger maps to a non-empty placement; unmapped
        // triggers send nothing.
        String placement = getPlacementFromTrigger(triggerName);
        if (placement != null && !placement.isEmpty()) {
            CustomEventHelper.INSTANCE.sendImpressionMissEvent(
                    ImpressionMissReason.SMARTADS_NOT_INITIALIZED,
                    placement,
                    null,
                    null
            );
        }
    }

    private String retrieveStringValue(Map<String, Object> parameters, String key, String defaultValue) {

        // Values come from a nested map stored under "smartads". With no such entry the default is
        // returned silently; a map that lacks the key logs an error first.
        if (!parameters.containsKey("smartads"))
            return defaultValue;

        Map<String, String> smartAdsMap = (Map<String, String>) parameters.get("smartads");

        if (smartAdsMap != null && smartAdsMap.containsKey(key))
            return smartAdsMap.get(key);

        logger.error("Trigger attribute '%s' not found!", key);

        return defaultValue;
    }

    private String getPlacementFromTrigger(String triggerName) {
        if (triggerMap.containsKey(triggerName)) {
            try {
                String triggerJson = triggerMap.get(triggerName);
                String placement;
                // Accepts the same array-or-object shapes as act, but for an array only the first
                // element's placement is used, and an empty array gives null. optString returns ""
                // for a missing key, which the caller treats as no placement.
                if (triggerJson.trim().startsWith("[")) {
                    JSONArray array = new JSONArray(triggerJson);
                    if (array.length() > 0) {
                        JSONObject obj = array.getJSONObject(0);
                        placement = obj.optString("placement");
                    } else {
                        placement = null;
                    }
                } else {
                    JSONObject jsonTrigger = new JSONObject(triggerJson);
                    placement = jsonTrigger.optString("placement");
                }
                return placement;
            } catch (Exception e) {
                logger.error("Error parsing placement from trigger map for trigger: " + triggerName);
            }
        }
        return null;
    }

    /**
     * Moves from INITIAL to INITIALIZING in actInitialize, to INITIALIZED in the manager listener,
     * and back to INITIAL on destroy.
     */
    private enum InitStatus {
        INITIAL,
        INITIALIZING,
        INITIALIZED
    }

}
