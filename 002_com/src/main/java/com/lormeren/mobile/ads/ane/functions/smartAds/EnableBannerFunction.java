/*
 * Called from AIR to turn the banner on. It forwards to ctx.ads.enableBanner() on the shared
 * ExtensionContext and always returns null. Any exception, including one from a null ads field, is
 * logged rather than rethrown.
 */
package com.lormeren.mobile.ads.ane.functions.smartAds;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class EnableBannerFunction implements FREFunction {

    public static final String TAG = EnableBannerFunction.class.getName();

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext)context;
        FREObject returnObject = null;

        try {
            ctx.ads.enableBanner();
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return returnObject;
    }

}
