package com.lormeren.mobile.ads.ane.functions.smartAds;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;

/**
 * Reads args[0] as the delay in milliseconds before the medium rect shows, and returns
 * showMediumRect's result. Returns null if the argument is missing or anything throws.
 */
public class ShowMediumRectFunction implements FREFunction {

    public static final String TAG = ShowMediumRectFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject returnObject = null;

        try {
            int delay = args[0].getAsInt();
            returnObject = FREObject.newObject(ctx.ads.showMediumRect(delay));
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return returnObject;
    }

}
