/*
 * Pauses the app's ad-related services when AIR asks: first ctx.ads, then Facebook app-event
 * tracking for the activity, then AdColony mediation. It always returns null. The three steps
 * share one try, so an exception in one step skips the steps after it and is only logged.
 */
package com.lormeren.mobile.ads.ane.functions.smartAds;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.facebook.appevents.AppEventsLogger;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class PauseFunction implements FREFunction {

    public static final String TAG = PauseFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject returnObject = null;

        try {
            ctx.ads.pause();
            AppEventsLogger.deactivateApp(ctx.getActivity());
            ctx.adColonyMediation.pause();

        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return returnObject;
    }

}
