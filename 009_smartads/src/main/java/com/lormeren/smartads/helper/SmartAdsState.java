/*
 * Publishes the library's state to Crashlytics as custom keys, so crash reports show what the ad
 * code was doing. Every public method locks on the Crashlytics instance and runs setupIfNeeded
 * first, and the setters write only if that setup succeeded. Library and rules states are single
 * strings. Ad states are kept per identifier in adInfo as JSON objects, and the object of the most
 * recently updated ad is written to one shared key. States supplies the string values and Keys the
 * key names.
 */
package com.lormeren.smartads.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Dictionary;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAdsState {
    /**
     * Maps an ad identifier to its JSONObject of ad_type, adNetwork, tag and state. It stays null
     * until the first setup.
     */
    static Dictionary<String,Object> adInfo;

    /**
     * The key names under which the values appear in Crashlytics reports.
     */
    public class Keys{
        public final static String SMART_ADS_LIBRARY_STATE_KEY = "SmartAds_LibraryState";
        public final static String SMART_ADS_AD_STATE_KEY = "SmartAds_AdsState";
        public final static String SMART_ADS_RULES_STATE_KEY = "SmartAds_RulesState";
    }

    public class States{
        // Lib states
        public final static String INITIALIZING = "initializing";
        public final static String INITIALIZED = "initialized";
        public final static String LOADING_MODEL = "loading_model";
        public final static String MODEL_LOADED = "model_loaded";
        public final static String READY = "ready";
        public final static String REMOVE_ADS_PURCHASED = "remove_ads_purchased";
        // Rules configuration states
        public final static String USING_DEFAULT_CONFIGURATION = "default_configuration";
        public final static String JSON_LOADED_FROM_INTRANET = "loaded_from_intranet";
        public final static String USING_CACHED_JSON = "cached_configuration";
        public final static String ADS_REMOVED = "ads_removed";
        // Ad states
        public final static String CREATING_AD = "creating_ad";
        public final static String AD_CREATED = "ad_created";
        public final static String LOADING_AD = "loading_ad";
        public final static String AD_RECEIVED = "ad_received";
        public final static String FAILED_TO_RECEIVE = "ad_failed_to_receive";
        public final static String INTERSTITIAL_BEING_PRESENTED = "interstitial_being_presented";
        public final static String INTERSTITIAL_PRESENTED = "interstitial_presented";
        public final static String INTERSTITIAL_BEING_DISMISSED = "interstitial_being_dismissed";
        public final static String INTERSTITIAL_DISMISSED = "interstitial_dismissed";

        // Banner states
        public final static String BANNER_CHANGING_POSITION = "banner_changing_position";
        public final static String BANNER_CHANGING_ROOT_VIEW_CONTROLLER = "banner_changing_rootviewcontroller";
        public final static String BANNER_PRESENTING_MODAL = "banner_presenting_modal";
        public final static String BANNER_DISMISSING_MODAL = "banner_dismissing_modal";
        public final static String BANNER_DISMISSED_MODAL = "banner_dismissed_modal";

        public final static String AD_CLICKED_LEAVING_APPLICATION = "ad_clicked_leaving_application";
        // Common states
        public final static String AD_BEING_DESTROYED = "ad_being_destroyed";
        public final static String AD_DESTROYED = "ad_destroyed";
    }

    /**
     * Set only inside setupIfNeeded. It is false before the first call and after a failed setup.
     */
    private static boolean isInitialized = false;
    /**
     * Uses a null adInfo as the run-once check. adInfo is assigned before the try, so a failed
     * setup is not retried: isInitialized stays false and every setter then writes nothing.
     */
    public static void setupIfNeeded(final Context ctx){
        synchronized(Crashlytics.getInstance()) {
            if (adInfo == null) {
                adInfo = new Hashtable<String, Object>();

                try {
                    // Starts the ad state key, the same name as Keys.SMART_ADS_AD_STATE_KEY, as an
                    // empty JSON object.
                    Crashlytics.setString("SmartAds_AdsState", "{}");
                    // The advertising ID lookup blocks and must not run on the main thread, so it
                    // runs on AsyncTask's executor. Until it finishes, reports carry no user
                    // identifier, and a failed lookup is only logged.
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This local adInfo is the advertising ID info and hides the
                                // static map inside this method.
                                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx.getApplicationContext());
                                Crashlytics.setUserIdentifier(adInfo.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Crashlytics.logException(e);
                            }
                        }
                    });

                    isInitialized = true;
                }catch (Exception e) {
                    isInitialized = false;
                }
            }
        }
    }

    /**
     * The setters call setupIfNeeded while already holding the same monitor. Java locks are
     * reentrant, so this does not deadlock.
     */
    public static void setLibStateOnCrashlytics(Context ctx, String state){
        synchronized(Crashlytics.getInstance()) {
            setupIfNeeded(ctx);

            if(isInitialized)
                Crashlytics.setString(Keys.SMART_ADS_LIBRARY_STATE_KEY, state);
        }
    }

    public static void setRulesConfigurationStateOnCrashlytics(Context ctx, String state){
        synchronized(Crashlytics.getInstance()) {
            setupIfNeeded(ctx);

            if(isInitialized)
                Crashlytics.setString(Keys.SMART_ADS_RULES_STATE_KEY, state);
        }
    }

    public static void setAdStateOnCrashlytics(Context ctx, String state, String ad_type, String adNetwork, String tag, String identifier){
        synchronized(Crashlytics.getInstance()) {
            setupIfNeeded(ctx);

            if(isInitialized) {
                // A null identifier records nothing, since there is no key to store it under.
                if (identifier == null) {
                    return;
                }

                // The first update for an identifier creates its object. Later updates overwrite
                // the four fields in place, and under org.json's put a null argument removes that
                // field.
                if (adInfo.get(identifier) == null) {
                    adInfo.put(identifier, new JSONObject());
                }

                try {
                    JSONObject jInfo = (JSONObject) adInfo.get(identifier);
                    jInfo.put("ad_type", ad_type);
                    jInfo.put("adNetwork", adNetwork);
                    jInfo.put("tag", tag);
                    jInfo.put("state", state);

                    // The single key holds only this ad's object, so with several ads the report
                    // shows whichever was updated last.
                    Crashlytics.setString(Keys.SMART_ADS_AD_STATE_KEY, jInfo.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }
}
