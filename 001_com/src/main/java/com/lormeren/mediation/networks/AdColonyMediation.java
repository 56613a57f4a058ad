/*
 * Reads the AdColony app ID and zone ID from string resources and configures the AdColony SDK when
 * both are present. It picks the debug or release resource names according to the app's debug
 * mode. The static configured flag is shared by all instances and gates the resume and pause
 * calls. The static zoneIds field exposes the zones last configured.
 */
package com.lormeren.mediation.networks;

import android.app.Activity;

import com.lormeren.logger.Logger;
import com.lormeren.smartads.mediation.MediationInformationHelper;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyBundleBuilder;

/**
 * Class used to get AdColony APP_ID and ZONE_IDs, and to initialize the mediation SDK.
 */
public class AdColonyMediation {

    /**
     * Static, so once any instance or a direct setConfig call has configured the SDK, every
     * instance forwards lifecycle calls.
     */
    private static boolean configured = false;
    public static String[] zoneIds;

    private Activity activity;

    public AdColonyMediation(Activity activity) {
        this.activity = activity;

        // getIdentifier returns 0 when no string of that name exists; the check below relies on
        // this.
        int adColonyApiIdDebugStringId = activity.getResources().getIdentifier("AD_COLONY_APP_ID_DEBUG", "string", activity.getPackageName());
        int adColonyZoneIdDebugStringId = activity.getResources().getIdentifier("AD_COLONY_ZONE_ID_DEBUG", "string", activity.getPackageName());
        int adColonyApiIdStringId = activity.getResources().getIdentifier("AD_COLONY_APP_ID", "string", activity.getPackageName());
        int adColonyZoneIdStringId = activity.getResources().getIdentifier("AD_COLONY_ZONE_ID", "string", activity.getPackageName());

        int appId;
        int zoneId;
        if (Logger.isApplicationInDebugMode(activity)) {
            appId = adColonyApiIdDebugStringId;
            zoneId = adColonyZoneIdDebugStringId;

            MediationInformationHelper.instance().log(String.format("(%s) using debug APP_ID and ZONE_ID", getClass().getName()));
        } else {
            appId = adColonyApiIdStringId;
            zoneId = adColonyZoneIdStringId;

            MediationInformationHelper.instance().log(String.format("(%s) using release APP_ID and ZONE_ID", getClass().getName()));
        }

        // Either ID missing for the chosen mode skips configuration and only logs, leaving
        // configured unchanged.
        if (0 == appId || 0 == zoneId) {
            MediationInformationHelper.instance().log(String.format("(%s) AD_COLONY_APP_ID[_DEBUG] and AD_COLONY_ZONE_ID[_DEBUG] strings not set. Setup keys properly for AdColony mediation sdk to work."
                    , getClass().getName()));
        } else {
            // Resolves the resource IDs to their string values and passes a fixed app version
            // string.
            setConfig(activity, "version:1.0,store:google",
                    activity.getResources().getString(appId),
                    activity.getResources().getString(zoneId));

            MediationInformationHelper.instance().log(String.format("(%s) successfully configured!", getClass().getName()));
        }
    }

    /**
     * Public and static, so it can be called directly with any number of zone IDs. Each zone is
     * also registered with AdColonyBundleBuilder, and the loop is skipped when zoneIds is null.
     */
    public static void setConfig(Activity activity, String appVersion, String appId, String... zoneIds) {
        AdColony.configure(activity, appVersion, appId, zoneIds);
        AdColonyMediation.zoneIds = zoneIds;

        if (zoneIds != null) {
            for (String zoneId : zoneIds) {
                AdColonyBundleBuilder.setZoneId(zoneId);
            }
        }

        // Set only after AdColony.configure returns; an exception there leaves resume and pause
        // inactive.
        configured = true;
    }

    public void resume() {
        // Before configuration, resume and pause do nothing.
        if (configured) {
            AdColony.resume(activity);
        }
    }

    public void pause() {
        if (configured) {
            AdColony.pause();
        }
    }

    public void destroy() {

    }
}
