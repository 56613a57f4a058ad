/*
 * Native function that starts the LoginFacebook activity for result with request code 1 and
 * returns to the caller whether the package manager could resolve that activity.
 */
package com.lormeren.mobile.ads.ane.functions.facebook;

import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.ads.GLog;
import com.lormeren.mobile.ads.ane.ExtensionContext;

public class FacebookLoginFunction implements FREFunction {

    /* (non-Javadoc)
     * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
     */
    public static final String TAG = FacebookLoginFunction.class.getName();

    public FREObject call(FREContext context, FREObject[] args) {
        ExtensionContext ctx = (ExtensionContext) context;
        FREObject ret = null;

        try {
            GLog.d(TAG, "Facebook Login");
            // Start Facebook activity
            Intent loginIntent = new Intent(context.getActivity().getApplicationContext(), LoginFacebook.class);

            // Resolution is checked before the start, but the activity is started either way; the
            // boolean only reports whether a matching activity was found. On any exception the
            // caller gets null instead.
            Boolean resolveActivity = context.getActivity().getPackageManager().resolveActivity(loginIntent, 0) != null;

            context.getActivity().startActivityForResult(loginIntent, 1);

            ret = FREObject.newObject(resolveActivity);
        } catch (Exception e) {
            GLog.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

}
