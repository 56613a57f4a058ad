/*
 * Native function that starts the RevMob SDK. It stores the object returned by
 * RevMob.startWithListener in the ExtensionContext's revmob field. The listener it passes
 * overrides no callbacks.
 */
package com.lormeren.mobile.revmob.ane.functions.revmob;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.lormeren.mobile.revmob.GLog;
import com.lormeren.mobile.revmob.ane.ExtensionContext;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;

public class StartRevmobFunction implements FREFunction {

    public static final String  TAG = StartRevmobFunction.class.getName();
    
    /*
     * (non-Javadoc)
     * @see com.adobe.fre.FREFunction#call(com.adobe.fre.FREContext, com.adobe.fre.FREObject[])
     */
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        //The extension's context
        ExtensionContext ctx = (ExtensionContext) context;
        //FREObject that will be returned
        FREObject returnObject = null;
        
        try{
            GLog.d(TAG, "Initializing Revmob");
            
            // The cast above sits outside the try, so a context of another type throws to the
            // runtime. Failures here are only logged: ctx.revmob keeps its earlier value and the
            // function still returns null.
            ctx.revmob = RevMob.startWithListener(ctx.getActivity(), new RevMobAdsListener(){});

        }catch(Exception e){
            e.printStackTrace();
            GLog.e(TAG, e.getMessage(), e);
        }
        
        return returnObject;
    }
}
