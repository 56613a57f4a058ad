/*
 * Configures the AdColony SDK from the host app's string resources and forwards activity pause and
 * resume to it. The constructor looks up four string resources by name and picks the debug or
 * release pair from Logger.isApplicationInDebugMode. When both ids in the chosen pair exist, it
 * calls setConfig, which configures AdColony, stores the zone ids, registers each id with
 * AdColonyBundleBuilder and sets the configured flag. Both fields are static, so a successful
 * setup by any instance lets resume() and pause() on every instance reach AdColony.
 */
package com.lormeren.smartads.mediation;

import android.app.Activity;

import com.lormeren.logger.Logger;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyBundleBuilder;

public class AdColonyMediation{
	
	/**
	 * Holds the zone ids from the last setConfig call; it stays null until setConfig runs.
	 */
	public static String[] zoneIds;
	/**
	 * Stays false when the resource keys are missing, so pause() and resume() then never call
	 * AdColony.
	 */
	private static boolean configured = false;
	private Activity activity;
	
	public AdColonyMediation(Activity activity){
		this.activity = activity;
		
		// getIdentifier returns 0 when no string resource has that name; the check before
		// configuring relies on this.
		int appIdDebugKeyId = activity.getResources().getIdentifier("AD_COLONY_APP_ID_DEBUG", "string", activity.getPackageName());
		int zoneIdDebugKeyId = activity.getResources().getIdentifier("AD_COLONY_ZONE_ID_DEBUG", "string", activity.getPackageName());
		int appIdKeyId = activity.getResources().getIdentifier("AD_COLONY_APP_ID", "string", activity.getPackageName());
		int zoneIdKeyId = activity.getResources().getIdentifier("AD_COLONY_ZONE_ID", "string", activity.getPackageName());
		
		int appIdIdentifier = 0;
		int zoneIdIdentifier = 0;
        
        if (Logger.isApplicationInDebugMode(activity)) {
            appIdIdentifier = appIdDebugKeyId;
            zoneIdIdentifier = zoneIdDebugKeyId;
            MediationInformationHelper.instance().log(String.format("(%s) using debug APP_ID and ZONE_ID", getClass().getName()));
        }else{
            appIdIdentifier = appIdKeyId;
            zoneIdIdentifier = zoneIdKeyId;
            MediationInformationHelper.instance().log(String.format("(%s) using release APP_ID and ZONE_ID", getClass().getName()));
        }
        
        // Both resources must exist; if either is missing, nothing is configured and only a log
        // message explains why.
        if (appIdIdentifier != 0 && zoneIdIdentifier != 0){
    		// Fixed client options string, passed to AdColony.configure as the CBVersion argument.
    		String cbVersion = "version:1.0,store:google";
    		String cbAppId = activity.getResources().getString(appIdIdentifier);
    		// Despite its name, this holds the zone id and becomes the single zone_ids vararg of
    		// setConfig.
    		String cbAppSignature = activity.getResources().getString(zoneIdIdentifier);
            AdColonyMediation.setConfig(activity, cbVersion, cbAppId, cbAppSignature);

            MediationInformationHelper.instance().log(String.format("(%s) successfully configured!", getClass().getName()));
        }else{
            MediationInformationHelper.instance().log(String.format("(%s) AD_COLONY_APP_ID[_DEBUG] and AD_COLONY_ZONE_ID[_DEBUG] strings not set. Setup keys properly for AdColony mediation sdk to work.", getClass().getName()));
        }
	}
	
    public static void setConfig(Activity activity, String CBVersion, String app_id, String... zone_ids){
    	AdColony.configure(activity, CBVersion, app_id, zone_ids);
    	
    	zoneIds = zone_ids;
    	// zone_ids is null only when a caller passes null explicitly; a call with no zone ids
    	// gives an empty array and registers nothing.
    	if(zone_ids != null){
    		for(String z : zone_ids){
        		AdColonyBundleBuilder.setZoneId(z);
        	}
    	}
    	
		// Set only after AdColony.configure has returned, so a configure call that throws leaves
		// the flag false.
		configured = true;
	}
    
    public void resume(){
    	if(configured){
    		AdColony.resume(activity);
        }
    }
	
	public void pause(){
		if(configured){
			AdColony.pause();
        }
	}
	
	/**
	 * No cleanup is done here; the static configuration outlives this object.
	 */
	public void destroy(){}
}
