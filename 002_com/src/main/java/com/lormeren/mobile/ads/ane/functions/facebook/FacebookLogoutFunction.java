/*
 * Native function that logs out through the shared FacebookManager, which drops its cached user
 * and friend lists.
 */
package com.lormeren.mobile.ads.ane.functions.facebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;

public class FacebookLogoutFunction implements FREFunction {
    public static final String TAG = FacebookLogoutFunction.class.getName();

    /* (non-Javadoc)
     * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
     */
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject ret = null;
        try {
            GLog.d(TAG, "Facebook Logout");
            // Before InitFacebookFunction creates the manager, instance() is null, so this throws
            // and is only logged.
            FacebookManager.instance().logout();
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }
        return ret;
    }

}
