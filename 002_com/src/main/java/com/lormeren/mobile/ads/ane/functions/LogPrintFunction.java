/*
 * Native function that forwards a log line from the ActionScript side to GLog; it returns null to
 * the caller in every case.
 */
package com.lormeren.mobile.ads.ane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class LogPrintFunction implements FREFunction {
    public static final String TAG = LogPrintFunction.class.getName();
    /* (non-Javadoc)
     * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
     */
    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject ret = null;

        try {
            // Expects three arguments in order: a flag, a tag and the message; a missing argument
            // throws and is logged below instead of reaching the caller.
            boolean canPrint = args[0].getAsBool();
            String key = args[1].getAsString();
            String message = args[2].getAsString();

            if (canPrint) {
                GLog.df(key, message);
            } else {
                GLog.d(key, message);
            }
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

}
