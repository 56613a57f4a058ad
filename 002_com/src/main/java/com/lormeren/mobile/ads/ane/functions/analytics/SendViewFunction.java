/*
 * Native function that reports a screen view to the analytics tracker held by the extension
 * context, taking the screen name as its only argument and returning null.
 */
package com.lormeren.mobile.ads.ane.functions.analytics;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;
import com.google.android.gms.analytics.HitBuilders;

public class SendViewFunction implements FREFunction {
    public static final String TAG = SendViewFunction.class.getName();
    /* (non-Javadoc)
     * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
     */
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject ret = null;

        try {
            GLog.d(TAG,"Analytics SendViewFunction");
            String screenName = args[0].getAsString();


            // With no tracker on the context nothing is sent; otherwise the screen name is set
            // first so the view hit built next goes out under that name.
            if (ctx.tracker != null) {
                ctx.tracker.setScreenName(screenName);
                ctx.tracker.send(new HitBuilders.AppViewBuilder().build());
            }
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

}
